/*
 * Click listener that forwards every press to ShowEarTestActivity.adjustThreshold for the activity
 * it holds. It keeps no state of its own and reads both check boxes anew on each click.
 */
package app.ui.eartest;

import android.view.View;

import info.obberex.earaids.ui.ce.ShowEarTestActivity;

/** {@link ShowEarTestActivity} */
public final class EarTestLowerClick7 implements View.OnClickListener {
    
    public final ShowEarTestActivity activity;

    /**
     * activity must be non-null with both check boxes set before the first click, as onClick reads
     * them.
     */
    public EarTestLowerClick7(final ShowEarTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Passes 7 and false; the last argument is true only when left is checked and right is
        // not.
        ShowEarTestActivity.adjustThreshold(activity, 7, false, activity.leftCheckBox.isChecked() && !activity.rightCheckBox.isChecked());
    }
}
