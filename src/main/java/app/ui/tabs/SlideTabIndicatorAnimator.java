/*
 * Slides the tab indicator from the start tab's bounds to the end tab's, easing its two edges
 * separately. The edge on the side of travel moves ahead of the other, which stretches the
 * indicator during the switch. Top and bottom keep the drawable's current values.
 */
package app.ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.anim.Interpolators;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

final public class SlideTabIndicatorAnimator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(final TabLayout tabLayout, final View startTitle, final View endTitle, final float offset, @NonNull final Drawable tabIndicator) {

        // Both tab rectangles are recomputed on every offset update, so the motion follows any
        // change in tab layout.
        final RectF start = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, startTitle), end = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, endTitle);
        
        // 计算从左边滑动过来还是从右边滑动过去
        boolean leftToRight = start.left < end.left;
        
        // 计算动画的插值 0~1 从sin(x)
        final double PI2 = Math.PI / 2;
        float startEase, endEase;
        // Moving right, the right edge uses sin and leads while the left uses 1-cos and trails;
        // moving left, the roles swap. At offset 0.5 the ease values are about 0.29 for 1-cos and
        // 0.71 for sin. Both curves go from 0 at offset 0 to 1 at offset 1.
        if (leftToRight) {
            // 起点用 1-cos，终点用 sin
            startEase = (float) (1 - Math.cos(offset * PI2));
            endEase = (float) Math.sin(offset * PI2);

        } else {
            // 起点用 sin，终点用 1-cos
            startEase = (float) Math.sin(offset * PI2);
            endEase = (float) (1 - Math.cos(offset * PI2));
        }
        
        // 这里重新更新一下下标的起始和结束位置。
        tabIndicator.setBounds(
                Interpolators.interpolateInt((int) start.left, startEase, (int) end.left),
                tabIndicator.getBounds().top,
                Interpolators.interpolateInt((int) start.right, endEase, (int) end.right),
                tabIndicator.getBounds().bottom
        );
    }
}
