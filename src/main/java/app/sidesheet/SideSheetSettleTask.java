/*
 * Deferred step that applies a stored state to the sheet's view through c(child, state, false). If
 * the referenced view is gone, the step does nothing.
 */
package app.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSettleTask implements Runnable {

  public final SideSheetBehavior sideSheet;
  public final int state;

  public SideSheetSettleTask(SideSheetBehavior sideSheet, int state) {
    this.sideSheet = sideSheet;
    this.state = state;
  }

  @Override
  public void run() {
    // The reference can be cleared between posting and running, hence the null check.
    View child = (View) sideSheet.o.get();
    if (child != null) {
      sideSheet.c(child, state, false);
    }
  }
}
