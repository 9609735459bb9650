/*
 * Pads a view by the system window insets on top of its saved relative padding, mapping the left
 * and right insets to start and end by layout direction.
 */
package insets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class PaddingInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    @Override // ViewUtils.OnApplyWindowInsetsListener
    @NonNull
    public final WindowInsetsCompat onApplyWindowInsets(View view, @NonNull WindowInsetsCompat windowInsetsCompat, @NonNull ViewUtils.RelativePadding relativePadding) {
        relativePadding.bottom = windowInsetsCompat.getSystemWindowInsetBottom() + relativePadding.bottom;
        int layoutDirection = ViewCompat.getLayoutDirection(view);
        // In ViewCompat, layout direction 1 is right-to-left.
        int rtl = layoutDirection == 1 ? 1 : 0;
        int systemWindowInsetLeft = windowInsetsCompat.getSystemWindowInsetLeft();
        int systemWindowInsetRight = windowInsetsCompat.getSystemWindowInsetRight();
        // Example: with left 0 and right 48, left-to-right adds 48 to end and right-to-left adds
        // 48 to start; top padding is never changed.
        int startInset = rtl != 0 ? systemWindowInsetRight : systemWindowInsetLeft;
        relativePadding.start += startInset;
        int endInset = rtl != 0 ? systemWindowInsetLeft : systemWindowInsetRight;
        relativePadding.end += endInset;
        ViewCompat.setPaddingRelative(view, relativePadding.start, relativePadding.top, relativePadding.end, relativePadding.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat;
    }
}
