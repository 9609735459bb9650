/*
 * Fades the tab indicator instead of sliding it. For the first half of the offset the indicator
 * sits under the start tab, and for the second half under the end tab. Only its left and right
 * bounds are replaced; top and bottom keep the drawable's current values.
 */
package app.ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.anim.Interpolators;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

final public class FadeTabIndicatorAnimator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(final TabLayout tabLayout, final View startTitle, final View endTitle, final float offset, @NonNull final Drawable tabIndicator) {

        // 前半段停在起始选项卡，后半段停在结束选项卡
        final RectF start = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, offset < 0.5f ? startTitle : endTitle);

        // 计算透明度
        float alpha;
        // Below 0.5 the alpha comes from the pair (1, 0) over the offset range 0 to 0.5. From 0.5
        // on it comes from (0, 1) over 0.5 to 1, the same point where the indicator switches tabs.
        if (offset < 0.5) {
            alpha = Interpolators.interpolate(1, 0, 0, 0.5f, offset);

        } else {
            // At offset 0.5 exactly, this branch is taken, so the end tab's bounds and the rising
            // alpha apply together.
            alpha = Interpolators.interpolate(0, 1, 0.5f, 1, offset);
        }
        
        // 这里重新更新一下下标的起始和结束位置。
        tabIndicator.setBounds(
                (int) start.left,
                tabIndicator.getBounds().top,
                (int) start.right,
                tabIndicator.getBounds().bottom
        );
        
        // 透明度
        tabIndicator.setAlpha((int) (alpha * 255));
    }
}
