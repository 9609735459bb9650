/*
 * Checks the pay screens against the fake backend from AppTestSupport. PayComActivity shows
 * per-pid prices and places an order on every pay. It grants AidsState.enabled and finishes itself
 * only once that order is paid. PayActivity switches products and places no order while no phone
 * is stored. MoneyBag shows the backend's balance. Waits go through awaitDue on toasts or shown
 * text, because prices, orders and payment answers arrive in the background.
 */
package info.obberex.earaids.ui.singleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RadioButton;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.aids.AidsState;
import app.store.BaseInfo;
import info.obberex.earaids.AppTestSupport;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.wo.MoneyBag;
import info.obberex.earaids.wxapi.WXPayEntryActivity;
import ui.login.CustomDialog;

/** The pay screens show the backend's prices, and only a paid order grants. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest extends AppTestSupport {
    /**
     * ShadowToast.showedToast matches any toast shown so far in the test, not only the latest one.
     */
    static BooleanSupplier toast(int text) {
        return () -> ShadowToast.showedToast(app().getString(text));
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts registered and without the paid feature. The static lastPayTime is
        // cleared here and before each later pay, since static fields outlive each activity.
        register();
        AidsState.instance.enabled = false;
        PayComActivity.lastPayTime = 0;
    }

    static PayComActivity open(int pid) throws InterruptedException {
        PayComActivity activity = Robolectric.buildActivity(PayComActivity.class, new Intent().putExtra("pid", pid)).setup().get();
        // Waits until the selected plan's price, divided by 100 and shown with two decimals, is on
        // screen (for example 2211 shows as ￥22.11) and the third price is no longer 7900.
        awaitDue("prices shown", 10, () -> activity.priceView.getText().toString().equals("￥" + String.format("%.2f", activity.prices[activity.selectedIndex] / 100.0))
                && activity.prices[2] != 7900);
        return activity;
    }

    @Test
    public void eachPidShowsTheBackendsPrice() throws Exception {
        int[] pids = {21, 22, 23};
        int[] titles = {R.string.low_ear_aids, R.string.middle_ear_aids, R.string.high_ear_aids};
        for (int i = 0; i < pids.length; i++) {
            for (int plan = 1; plan <= 3; plan++) {
                // Plan ids are pid×10+plan and prices pid×100+plan×11, so each shown price names
                // its plan. For example, pid 22 plan 2 gives id 222 at 2222, shown as ￥22.22.
                backend.setPrice(pids[i] * 10 + plan, pids[i] * 100 + plan * 11);
            }
            PayComActivity activity = open(pids[i]);
            assertEquals(activity.getString(titles[i]), activity.titleView.getText().toString());
            // the first plan is shown, and Alipay's (the second) for pid 23
            int shown = pids[i] * 100 + (pids[i] == 23 ? 22 : 11);
            assertEquals("￥" + String.format("%.2f", shown / 100.0), activity.priceView.getText().toString());
        }
    }

    @Test
    public void weChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
        PayComActivity activity = open(22);
        int before = backend.orders().size();
        // Without WeChat installed, the order is still placed before the not-available toast
        // appears.
        activity.pay(null);
        awaitDue("no WeChat", 10, toast(R.string.wechat_payment_not_available));
        assertEquals(before + 1, backend.orders().size());

        // Cleared again before the second pay, as before every later pay call in this class.
        PayComActivity.lastPayTime = 0;
        activity.alipayRadio.performClick();
        activity.pay(null);
        awaitDue("payment failed", 10, toast(R.string.payment_fail));
        // The two new orders, read in the order the backend returns them, both stay unpaid.
        assertEquals(Arrays.asList(false, false), new ArrayList<>(backend.orders().values()).subList(before, before + 2));
        assertFalse(AidsState.instance.enabled);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOrderTheTestPaysTakesThePaidPath() throws Exception {
        PayComActivity activity = open(22);
        payWithAlipay(activity);
        awaitDue("paid", 10, toast(R.string.payment_ok));
        assertTrue(AidsState.instance.enabled);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWeChatOrderGrantsAndClosesThePayScreenOnlyOncePaid() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // A package installed under WeChat's name makes the shadow package manager report WeChat,
        // so the WeChat path is taken.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        PayComActivity activity = open(22);
        // The unpaid round must come first, because it leaves the screen open for the paid round.
        for (boolean paid : new boolean[]{false, true}) {
            String order = placeOrder(activity);
            if (paid) {
                WXAPIFactory.markPaid(order);
            }
            // The test waits for the pay screen to start WXPayEntryActivity as the SDK's answer.
            awaitDue("WeChat's answer", 10, () -> shadowOf(activity).peekNextStartedActivity() != null);
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                    started(activity, WXPayEntryActivity.class)).setup().get();
            // The entry screen finishes at once; its result reaches the pay screen through work
            // that runDue then runs.
            assertTrue(entry.isFinishing());
            runDue();
            assertEquals(paid, activity.isFinishing());
            assertEquals(paid, AidsState.instance.enabled);
        }
    }

    @Test
    public void payActivitySwitchesProductsAndOrdersOnlyWhenLoggedIn() throws Exception {
        backend.setPrice(11, 4321);
        backend.setPrice(12, 8765);
        AidsState state = AidsState.instance;
        AidsState.reportPrice();
        // The price for id 11 lands in threshold3 and the one for id 12 in threshold2; the screen
        // first shows threshold1.
        await("prices", 10, () -> state.threshold3 == 4321 && state.threshold2 == 8765);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("￥" + String.format("%.2f", state.threshold1 / 100.0), activity.priceText.getText().toString());
        ((RadioButton) activity.findViewById(R.id.pay_product_3)).performClick();
        assertEquals("￥43.21", activity.priceText.getText().toString());
        // Product 3 corresponds to stage 11, at 4321, shown as ￥43.21.
        assertEquals(11, state.stage);

        int before = backend.orders().size();
        PayActivity.lastPayTime = 0;
        activity.pay(null);
        // With no phone stored, pay shows the login toast. The sleep gives any stray order time to
        // reach the backend before the count is compared.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.times_login_invalid)));
        Thread.sleep(500);
        assertEquals(before, backend.orders().size());

        // without WeChat, customer service is the contact dialog
        activity.ask(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);

        // the order is for the plan shown: pid 11, at the price the backend charges for it (43.21)
        storePhone("13800138000");
        PayActivity.lastPayTime = 0;
        activity.alipayIcon.performClick();
        activity.pay(null);
        awaitDue("order made", 10, () -> backend.orders().size() > before);
        // The last getorder command sent belongs to this pay.
        String order = backend.commands().stream().filter(c -> c.startsWith("getorder:")).reduce((a, b) -> b).get();
        assertTrue(order, order.endsWith(",pid=11"));
    }

    @Test
    public void walletShowsTheBackendsBalanceAndRefusesAWithdrawalOverTheLimit() throws Exception {
        MoneyBag fresh = Robolectric.buildActivity(MoneyBag.class).setup().get();
        // A wallet with no credit shows "0" followed by the yuan unit in both amounts.
        String none = "0" + fresh.getString(R.string.yuan);
        awaitDue("new wallet shown", 10, () -> fresh.balanceText.getText().length() > 0);
        assertEquals(Arrays.asList(none, none), Arrays.asList(fresh.firstText.getText().toString(), fresh.secondText.getText().toString()));

        // Credits the account named by '#' plus sinceTimeServer with 3 and 250. The new wallet
        // shows 250 as the balance and first amount, and 3 as the times.
        backend.credit("#" + BaseInfo.loadFromDatabase().sinceTimeServer, 3, 250);
        MoneyBag bag = Robolectric.buildActivity(MoneyBag.class).setup().get();
        awaitDue("balance shown", 10, () -> bag.balanceText.getText().toString().equals("250" + bag.getString(R.string.yarn_unit)));
        assertEquals("3" + bag.getString(R.string.times_unit), bag.timesText.getText().toString());
        assertEquals(Arrays.asList("250" + bag.getString(R.string.yuan), none),
                Arrays.asList(bag.firstText.getText().toString(), bag.secondText.getText().toString()));
        bag.withdrawButton.performClick();
        // The withdraw tap is refused with the withdraw_max_tip toast.
        assertEquals(bag.getString(R.string.withdraw_max_tip), ShadowToast.getTextOfLatestToast());
    }
}
