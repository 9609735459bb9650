package info.obberex.earaids.ting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ce.CeChunyinFragment;
import info.obberex.earaids.ui.singleview.QrActivity;
import info.obberex.earaids.ui.ting.TingFragment;
import ui.login.DialogHelper;

/** The Ting tab's options menu and the screens its menu and test switch open. */
@RunWith(RobolectricTestRunner.class)
public class TingTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TingRig.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        TingRig.backend.stop();
    }

    @Test
    public void theMenuOfARegisteredDeviceAndTheScreensItOpens() throws Exception {
        TingRig.signIn();
        TingFragment ting = TingRig.openTing();
        MainActivity activity = (MainActivity) ting.getActivity();
        TingRig.idle();
        // a device the backend knows, with its key: the full menu
        Menu menu = shadowOf(activity).getOptionsMenu();
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i).getItemId());
        }
        assertTrue(items.contains(R.id.menu_eer_menu_item));
        assertTrue(items.contains(R.id.menu_menu_set));

        // the fragment answers false for every item, as it always has
        shadowOf(activity).clickMenuItem(R.id.menu_qr_code);
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), qr.getComponent().getClassName());

        // the test switch without a saved hearing test leads to the Ce tab to take one
        ting.testSwitch.setPressed(true);
        ting.testSwitch.performClick();
        ting.testSwitch.setPressed(false);
        assertFalse(ting.testSwitch.isChecked());
        DialogHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TingRig.idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof CeChunyinFragment);
    }
}
