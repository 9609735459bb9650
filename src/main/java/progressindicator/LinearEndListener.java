/*
 * Runs when the linear end animator finishes: it cancels the spec's main animator and, if a
 * completion callback is registered, notifies it with the spec's drawable.
 */
package progressindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class LinearEndListener extends AnimatorListenerAdapter {
    public final LinearIndeterminateSpec spec;

    public LinearEndListener(LinearIndeterminateSpec spec) {
        this.spec = spec;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        LinearIndeterminateSpec spec = this.spec;
        spec.cancelAnimator();

        // Null when nothing was registered or after unregisterCompleteCallback.
        if (spec.animationCallback != null) {
            spec.animationCallback.onAnimationEnd(spec.drawable);
        }
    }
}
