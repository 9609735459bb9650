/*
 * Drives an indeterminate circular indicator from one repeating ObjectAnimator. Each frame writes
 * a fraction through FRACTION_PROPERTY. Its setter recomputes six segment positions, may rotate a
 * new indicator color into the three segment colors, and invalidates the drawable. startAnimator
 * lazily builds the 333 ms infinite animator and resets the colors. CircularRepeatListener then
 * advances colorIndex on each repeat and raises colorChangePending, which a later frame consumes.
 * The completion-callback hooks do nothing.
 */
package progressindicator;

import android.animation.ObjectAnimator;
import android.util.Property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.progressindicator.BaseProgressIndicator$c;

import java.util.Arrays;

import color.ColorUtils;

public final class CircularIndeterminateSpec extends AnimatorDelegate<ObjectAnimator> {
    public static final Property<CircularIndeterminateSpec, Float> FRACTION_PROPERTY =
            new Property<CircularIndeterminateSpec, Float>(Float.class, "animationFraction") {
                @NonNull
                @Override
                public Float get(@NonNull CircularIndeterminateSpec circularProgressIndicatorSpec) {
                    return circularProgressIndicatorSpec.animationFraction;
                }

                @Override
                public void set(
                        @NonNull CircularIndeterminateSpec circularProgressIndicatorSpec,
                        @NonNull Float fraction) {
                    circularProgressIndicatorSpec.animationFraction = fraction;

                    // Example: fraction 0.5 gives an elapsed time of 166 (truncated from 166.5).
                    // The first interpolator input is then 166/667 ≈ 0.249, and after the addition
                    // below the second input is about 0.748.
                    int elapsedDuration = (int) (circularProgressIndicatorSpec.animationFraction * 333.0f);

                    float[] positions = circularProgressIndicatorSpec.segmentPositions;

                    // Positions 0 and 5 are pinned to 0 and 1. Entries 1–2 and 3–4 are pairs that
                    // share one interpolated value, so segmentPositions must hold at least six
                    // entries.
                    positions[0] = 0;

                    float mirrorFraction = (elapsedDuration - 0) / 667f;
                    positions[2] =
                            circularProgressIndicatorSpec.interpolator.getInterpolation(mirrorFraction);
                    positions[1] = positions[2];

                    mirrorFraction = mirrorFraction + 0.49925038f;

                    positions[4] =
                            circularProgressIndicatorSpec.interpolator.getInterpolation(mirrorFraction);
                    positions[3] = positions[4];

                    positions[5] = 1;

                    // Shift the colors along once per cycle, bringing in the next indicator color.
                    if (circularProgressIndicatorSpec.colorChangePending && positions[3] < 1.0) {
                        // Each color moves one slot toward the end and the last is dropped. Slot 0
                        // receives the color at colorIndex, composited with the drawable's alpha.
                        // Clearing the flag limits this to one shift per repeat.
                        int[] colors = circularProgressIndicatorSpec.segmentColors;
                        colors[2] = colors[1];
                        colors[1] = colors[0];
                        colors[0] =
                                ColorUtils.compositeWithAlpha(
                                        circularProgressIndicatorSpec.indicatorSpec.indicatorColors[
                                                circularProgressIndicatorSpec.colorIndex],
                                        circularProgressIndicatorSpec.drawable.alpha);
                        circularProgressIndicatorSpec.colorChangePending = false;
                    }

                    circularProgressIndicatorSpec.drawable.invalidateSelf();
                }
            };

    public final LinearIndicatorSpec indicatorSpec;
    public final FastOutSlowInInterpolator interpolator;

    public int colorIndex = 1;

    public float animationFraction;

    @Nullable
    public ObjectAnimator animator;

    public boolean colorChangePending;

    public CircularIndeterminateSpec(@NonNull LinearIndicatorSpec linearIndicatorSpec) {
        // The argument goes to AnimatorDelegate; the setter indexes segmentColors 0 to 2.
        super(3);
        this.indicatorSpec = linearIndicatorSpec;
        this.interpolator = new FastOutSlowInInterpolator();
    }

    @Override
    public final void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final void resetState() {
        // All segment colors become the first indicator color. colorIndex 1 and the raised flag
        // make a later frame shift in the second color, once positions[3] is below 1.
        colorChangePending = true;
        colorIndex = 1;
        int argb = ColorUtils.compositeWithAlpha(indicatorSpec.indicatorColors[0], drawable.alpha);
        Arrays.fill(segmentColors, argb);
    }

    @Override
    public final void registerCompleteCallback(@Nullable BaseProgressIndicator$c completeCallback) {
        // The completion callback is ignored.
    }

    @Override
    public final void completeCurrentCycle() {
        // Nothing to finish.
    }

    @Override
    public final void startAnimator() {
        // Built once and reused on later starts. A null interpolator makes the fraction advance
        // linearly, so all easing comes from the setter's own interpolator, and the repeat
        // listener is attached only once.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, FRACTION_PROPERTY, 0f, 1f);
            animator.setDuration(333);
            animator.setInterpolator(null);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.addListener(new CircularRepeatListener(this));
        }
        colorChangePending = true;
        colorIndex = 1;
        int argb = ColorUtils.compositeWithAlpha(indicatorSpec.indicatorColors[0], drawable.alpha);
        Arrays.fill(segmentColors, argb);
        animator.start();
    }

    @Override
    public final void unregisterCompleteCallback() {
        // No callback is held.
    }
}
