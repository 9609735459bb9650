/*
 * Walks MainActivity's bottom navigation from the last tab to the first, checking that each tab
 * shows its fragment with a view and contributes options-menu items. It then checks that the QR
 * entry on the Xun tab opens QrActivity.
 */
package info.obberex.earaids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static info.obberex.earaids.AppTestSupport.runDue;
import static info.obberex.earaids.AppTestSupport.shownTab;
import static info.obberex.earaids.AppTestSupport.started;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import info.obberex.earaids.ui.ce.CeChunyinFragment;
import info.obberex.earaids.ui.singleview.QrActivity;
import info.obberex.earaids.ui.ting.TingFragment;
import info.obberex.earaids.ui.wo.WoFragment;
import info.obberex.earaids.ui.xun.XunFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomNavigationShowsEachTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = activity.navView.getMenu();
        assertEquals(4, menu.size());
        // After setup the start tab is Ting.
        assertTrue(shownTab(activity) instanceof TingFragment);

        Class<?>[] tabs = {TingFragment.class, CeChunyinFragment.class, XunFragment.class, WoFragment.class};
        // Goes from the last tab to the first, so every tab, Ting at the end included, is reached
        // by switching away from another tab.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.selectNavItem(i);
            Fragment shown = shownTab(activity);
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shown));
            assertNotNull(shown.getView());
            // Rebuilds the options menu after the switch, so the size check sees the menu of the
            // tab now shown.
            activity.invalidateOptionsMenu();
            runDue();
            assertTrue(tabs[i].getSimpleName() + " menu", shadowOf(activity).getOptionsMenu().size() > 0);
        }

        // Tab 2 is XunFragment, whose by_qr_text view must start QrActivity when tapped.
        activity.selectNavItem(2);
        shownTab(activity).getView().findViewById(R.id.by_qr_text).performClick();
        started(activity, QrActivity.class);
    }
}
