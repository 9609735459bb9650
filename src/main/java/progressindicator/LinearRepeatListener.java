/*
 * On each repeat of the linear main animator, moves the spec to the next indicator color, wrapping
 * at the end of the list. It also flags the change so the next frame repaints both segments.
 */
package progressindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class LinearRepeatListener extends AnimatorListenerAdapter {
    public final LinearIndeterminateSpec spec;

    public LinearRepeatListener(LinearIndeterminateSpec spec) {
        this.spec = spec;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        LinearIndeterminateSpec spec = this.spec;
        spec.colorIndex = (spec.colorIndex + 1) % spec.indicatorSpec.indicatorColors.length;
        spec.colorChangePending = true;
    }
}
