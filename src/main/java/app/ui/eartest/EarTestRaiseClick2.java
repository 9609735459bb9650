/*
 * Click listener that forwards every press to ShowEarTestActivity.adjustThreshold for the activity
 * it holds. It keeps no state and reads both check boxes anew on each click.
 */
package app.ui.eartest;

import android.view.View;

import info.obberex.earaids.ui.ce.ShowEarTestActivity;

/** {@link ShowEarTestActivity} */
public final class EarTestRaiseClick2 implements View.OnClickListener {
    
    public final ShowEarTestActivity activity;

    /**
     * activity must be non-null with both check boxes set before the first click, as onClick reads
     * them.
     */
    public EarTestRaiseClick2(final ShowEarTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Passes 2 and true; the last argument is true only when left is checked and right is not.
        ShowEarTestActivity.adjustThreshold(activity, 2, true, activity.leftCheckBox.isChecked() && !activity.rightCheckBox.isChecked());
    }
}
