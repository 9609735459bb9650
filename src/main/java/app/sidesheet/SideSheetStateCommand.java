/*
 * Accessibility command that moves a side sheet to a fixed state. States 1 and 2 are rejected with
 * an IllegalArgumentException, so state 2 yields "STATE_SETTLING should not be set externally.".
 * When the sheet has a view, a SideSheetSettleTask runs at once or is posted behind a pending
 * layout. Without a view, the state goes to b(state). The command always reports success by
 * returning true.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

import textutil.StringUtils;

public final class SideSheetStateCommand implements AccessibilityViewCommand {

  public final SideSheetBehavior sideSheet;
  public final int state;

  public SideSheetStateCommand(SideSheetBehavior sideSheet, int state) {
    this.sideSheet = sideSheet;
    this.state = state;
  }

  @Override
  public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
    // dragging and settling are transient states that only the sheet itself may enter
    if (state == 1 || state == 2) {
      throw new IllegalArgumentException(StringUtils.concat(new StringBuilder("STATE_"), state == 1 ? "DRAGGING" : "SETTLING",
          " should not be set externally."));
    }
    // The reference itself may be null, or it may be set but cleared, and both cases fall through
    // to b.
    Reference viewRef = sideSheet.o;
    if (viewRef != null && viewRef.get() != null) {
      View child = (View) sideSheet.o.get();
      SideSheetSettleTask settleTask = new SideSheetSettleTask(sideSheet, state);
      ViewParent parent = child.getParent();
      // wait for a pending layout before settling
      if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
        // Posting queues the task after the pending layout pass on the view's thread, so it acts
        // on final sizes.
        child.post(settleTask);
      } else {
        // With no pending layout, or with a detached view, the task runs immediately on the
        // caller's thread.
        settleTask.run();
      }
    } else {
      sideSheet.b(state);
    }
    return true;
  }
}
