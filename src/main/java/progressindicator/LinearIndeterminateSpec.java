/*
 * Animates an indeterminate linear indicator with two segments whose four ends each follow their
 * own interpolator across an 1800 ms cycle. The main animator repeats forever and writes a
 * fraction through FRACTION_PROPERTY. The setter turns that fraction into four clamped positions
 * and applies any pending color change to both segments. completeCurrentCycle replaces the main
 * animator with an end animator that runs from the current fraction to 1, after which
 * LinearEndListener reports completion.
 */
package progressindicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimationUtilsCompat;

import com.google.android.material.R;
import com.google.android.material.progressindicator.BaseProgressIndicator$c;

import java.util.Arrays;

import color.ColorUtils;

public final class LinearIndeterminateSpec extends AnimatorDelegate<ObjectAnimator> {

    public final LinearIndicatorSpec indicatorSpec;
    public final Interpolator[] interpolators;

    /**
     * Indexed in parallel with interpolators and segmentPositions: entry i holds the duration and
     * the start offset, in ms within the cycle, of line end i.
     */
    public static final int[] LINE_DURATIONS = {533, 567, 850, 750};
    public static final int[] LINE_OFFSETS = {1267, 1000, 333, 0};

    private static final float ANIMATED_INDICATOR_TOTAL_DURATION = 1800;

    public static final Property<LinearIndeterminateSpec, Float> FRACTION_PROPERTY =
            new Property<LinearIndeterminateSpec, Float>(Float.class, "animationFraction") {
                @Override
                public Float get(LinearIndeterminateSpec object) {
                    return object.animationFraction;
                }

                @Override
                public void set(LinearIndeterminateSpec object, Float value) {
                    object.animationFraction = value;

                    int elapsedDuration = (int) (object.animationFraction * ANIMATED_INDICATOR_TOTAL_DURATION);

                    // Each line end follows its own interpolator, offset within the cycle.
                    for (int i = 0; i < LINE_OFFSETS.length; i++) {
                        // Example: fraction 0.5 gives 900 ms. End 2 gets (900-333)/850 ≈ 0.667
                        // before interpolation, while end 0 gets a negative input because its
                        // offset is 1267. Whatever the interpolator returns is clamped to 0..1.
                        float currentFraction = (float) (elapsedDuration - LINE_OFFSETS[i]) / LINE_DURATIONS[i];
                        currentFraction = Math.max(0, Math.min(1, object.interpolators[i].getInterpolation(currentFraction)));
                        object.segmentPositions[i] = currentFraction;
                    }

                    // Raised by LinearRepeatListener, not by startAnimator, so the first cycle
                    // keeps the color set at start. After each repeat both segments switch
                    // together to the color at colorIndex.
                    if (object.colorChangePending) {
                        int newColor = ColorUtils.compositeWithAlpha(
                                object.indicatorSpec.indicatorColors[object.colorIndex], object.drawable.alpha);
                        Arrays.fill(object.segmentColors, newColor);
                        object.colorChangePending = false;
                    }
                    object.drawable.invalidateSelf();
                }
            };

    public int colorIndex = 0;

    public float animationFraction;

    @Nullable
    public ObjectAnimator animator;

    @Nullable
    public ObjectAnimator endAnimator;


    public boolean colorChangePending;

    @Nullable public Animatable2Compat.AnimationCallback animationCallback = null;

    public LinearIndeterminateSpec(@NonNull Context context, @NonNull LinearIndicatorSpec linearIndicatorSpec) {
        // The setter writes four segmentPositions entries, and the reset code writes segmentColors
        // 0 and 1.
        super(2);

        this.indicatorSpec = linearIndicatorSpec;

        // One interpolator per line end, in the same order that LINE_DURATIONS and LINE_OFFSETS
        // follow.
        interpolators =
                new Interpolator[]{
                        AnimationUtilsCompat.loadInterpolator(
                                context, R.anim.linear_indeterminate_line1_head_interpolator),
                        AnimationUtilsCompat.loadInterpolator(
                                context, R.anim.linear_indeterminate_line1_tail_interpolator),
                        AnimationUtilsCompat.loadInterpolator(
                                context, R.anim.linear_indeterminate_line2_head_interpolator),
                        AnimationUtilsCompat.loadInterpolator(
                                context, R.anim.linear_indeterminate_line2_tail_interpolator)
                };
    }

    @Override
    public final void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final void resetState() {
        colorIndex = 0;
        int argb = ColorUtils.compositeWithAlpha(indicatorSpec.indicatorColors[0], drawable.alpha);
        segmentColors[0] = argb;
        segmentColors[1] = argb;
    }

    @Override
    public final void registerCompleteCallback(@NonNull BaseProgressIndicator$c completeCallback) {
        // This assignment compiles only because BaseProgressIndicator$c is an
        // Animatable2Compat.AnimationCallback, and LinearEndListener notifies the stored object.
        animationCallback = completeCallback;
    }

    @Override
    public final void completeCurrentCycle() {
        // Does nothing before startAnimator creates endAnimator, or while an end run is going.
        // Example: fraction 0.25 leaves 1800 × 0.75 = 1350 ms, so the end run keeps the normal
        // speed. If the drawable is hidden, the main animator is still cancelled but no end run
        // starts.
        if (endAnimator != null && !endAnimator.isRunning()) {
            cancelAnimator();
            if (drawable.isVisible()) {
                endAnimator.setFloatValues(animationFraction, 1f);
                endAnimator.setDuration(
                        (long) (ANIMATED_INDICATOR_TOTAL_DURATION * (1 - animationFraction)));
                endAnimator.start();
            }
        }
    }

    @Override
    public final void startAnimator() {
        // Both animators are created once and reused. completeCurrentCycle replaces the end
        // animator's values and duration each time it runs.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, FRACTION_PROPERTY, 0f, 1f);
            animator.setDuration((long) ANIMATED_INDICATOR_TOTAL_DURATION);
            animator.setInterpolator(null);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.addListener(new LinearRepeatListener(this));
        }

        if (endAnimator == null) {
            endAnimator = ObjectAnimator.ofFloat(this, FRACTION_PROPERTY, 1f);
            endAnimator.setDuration((long) ANIMATED_INDICATOR_TOTAL_DURATION);
            endAnimator.setInterpolator(null);
            endAnimator.addListener(new LinearEndListener(this));
        }

        colorIndex = 0;
        int argb = ColorUtils.compositeWithAlpha(indicatorSpec.indicatorColors[0], drawable.alpha);
        segmentColors[0] = argb;
        segmentColors[1] = argb;

        animator.start();
    }

    @Override
    public final void unregisterCompleteCallback() {
        animationCallback = null;
    }
}
