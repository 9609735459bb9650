/*
 * Computes a side sheet's maximum offset from three fields of its behavior, clamped at zero.
 */
package app.sidesheet;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetMaxOffset extends BaseSideSheetOffset {
  public final SideSheetBehavior<? extends View> sideSheet;

  public SideSheetMaxOffset(@NonNull SideSheetBehavior<? extends View> sideSheet) {
    this.sideSheet = sideSheet;
  }

  // Never below zero, even when the sheet does not fit.
  @Override
  public final int computeMaxOffset() {
    // For example, m=100, l=30 and n=90 give 100-30-90=-20, which is returned as 0.
    return Math.max(0, sideSheet.m - sideSheet.l - sideSheet.n);
  }
}
