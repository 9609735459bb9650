/*
 * Checks the Ting tab's options menu, the screens its menu and test switch open, and that
 * detaching and reattaching the fragment leaves its UI handler empty and rebuilds the delay
 * spinner with four items.
 */
package info.obberex.earaids.ting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ce.CeChunyinFragment;
import info.obberex.earaids.ui.singleview.QrActivity;
import info.obberex.earaids.ui.ting.TingFragment;

/** The Ting tab's options menu and the screens its menu and test switch open. */
@RunWith(RobolectricTestRunner.class)
public class TingTabTest extends TingRig {
    @Test
    public void theMenuOfARegisteredDeviceAndTheScreensItOpens() throws Exception {
        signIn();
        TingFragment ting = openTing();
        MainActivity activity = (MainActivity) ting.getActivity();
        // Lets the options menu build before it is read.
        idle();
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
        // The QR code item must start QrActivity.
        started(activity, QrActivity.class);

        // the test switch without a saved hearing test leads to the Ce tab to take one
        press(ting.testSwitch);
        // The switch is turned back off at once; ok then confirms the dialog that moves to the Ce
        // tab.
        assertFalse(ting.testSwitch.isChecked());
        ok();
        idle();
        assertTrue(shownTab(activity) instanceof CeChunyinFragment);
    }

    @Test
    public void aViewMadeAgainHasOnePollLoopAndTheFourDelays() throws Exception {
        signIn();
        TingFragment ting = openTing();
        FragmentManager manager = ting.getParentFragmentManager();
        // Detaching destroys the view, which must also remove the poll loop's pending messages
        // from uiHandler.
        manager.beginTransaction().detach(ting).commitNow();
        assertFalse("the poll loop ends with its view", ting.uiHandler.hasMessagesOrCallbacks());
        // Attaching builds the view again; a count of exactly four shows the delay list was filled
        // only once.
        manager.beginTransaction().attach(ting).commitNow();
        assertEquals(4, ting.delaySpinner.getCount());
    }
}
