/*
 * Reads the linear indicator's animation type and direction from styled attributes after the
 * inherited constructor runs. It then rejects settings the contiguous animation cannot draw.
 */
package progressindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/** Specification used for LinearProgressIndicator. */
public final class LinearIndicatorSpec extends BaseIndicatorSpec {

    /** Contiguous indeterminate animation type. */
    private static final int INDETERMINATE_ANIMATION_TYPE_CONTIGUOUS = 0;

    /** Default indeterminate animation type. */
    private static final int INDETERMINATE_ANIMATION_TYPE_DISJOINT = 1;

    /** Determines the animation type for linear indeterminate progress indicator. */
    public int indeterminateAnimationType;

    /** The direction of the indicator. */
    public int indicatorDirection;

    /**
     * True only when indicatorDirection is 1; any other value, including the default 0, means not
     * reversed.
     */
    public boolean isReversed;

    public LinearIndicatorSpec(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.attr.linearProgressIndicatorStyle, LinearProgressIndicator.DEF_STYLE_RES);

        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.LinearProgressIndicator,
                        R.attr.linearProgressIndicatorStyle,
                        LinearProgressIndicator.DEF_STYLE_RES);

        // Falls back to the disjoint type (1), and direction falls back to 0, when the attributes
        // are absent.
        indeterminateAnimationType =
                attributes.getInt(
                        R.styleable.LinearProgressIndicator_indeterminateAnimationType,
                        INDETERMINATE_ANIMATION_TYPE_DISJOINT);
        indicatorDirection =
                attributes.getInt(R.styleable.LinearProgressIndicator_indicatorDirectionLinear, 0);
        // Recycled before validation, so a thrown exception does not keep the TypedArray held.
        attributes.recycle();
        // Runs before isReversed is set, so an invalid spec throws with that field still false.
        validateSpec();

        isReversed = indicatorDirection == 1;
    }

    @Override
    public final void validateSpec() {
        // Only the contiguous type (0) is checked. It needs an inherited trackCornerRadius of 0 or
        // less and at least three indicator colors. The disjoint type always passes.
        if (indeterminateAnimationType == INDETERMINATE_ANIMATION_TYPE_CONTIGUOUS) {
            if (trackCornerRadius > 0) {
                throw new IllegalArgumentException(
                        "Rounded corners are not supported in contiguous indeterminate animation.");
            }
            if (indicatorColors.length < 3) {
                throw new IllegalArgumentException(
                        "Contiguous indeterminate animation must be used with 3 or more indicator "
                                + "colors.");
            }
        }
    }
}
