/*
 * On each repeat of the circular animator, advances the spec's color index cyclically and marks a
 * color change pending for a later frame.
 */
package progressindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircularRepeatListener extends AnimatorListenerAdapter {
    public final CircularIndeterminateSpec spec;

    public CircularRepeatListener(CircularIndeterminateSpec spec) {
        this.spec = spec;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        CircularIndeterminateSpec spec = this.spec;
        // With three colors the index runs 1, 2, 0, 1.
        spec.colorIndex = (spec.colorIndex + 1) % spec.indicatorSpec.indicatorColors.length;
        spec.colorChangePending = true;
    }
}
