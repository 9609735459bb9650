/*
 * Click listener for ShowEarTestActivity2 that hands each press to its static adjustLevel, reading
 * both check boxes from the held activity at click time rather than when the listener is built.
 */
package app.ui.eartest;

import android.view.View;

import info.obberex.earaids.ui.ce.ShowEarTestActivity2;

/** {@link ShowEarTestActivity2} */
public final class EarTest2RaiseClick8 implements View.OnClickListener {
    
    public final ShowEarTestActivity2 activity;

    /**
     * activity must have both check boxes set before the first click.
     */
    public EarTest2RaiseClick8(final ShowEarTestActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Passes 8 and true; the last argument is true only when left is checked and right is not.
        ShowEarTestActivity2.adjustLevel(activity, 8, true, activity.leftCheckBox.isChecked() && !activity.rightCheckBox.isChecked());
    }
}
