/*
 * Implements the SwipeDismissBehavior.b_2 callback from the Material library with one method, a,
 * whose every call throws.
 */
package app.handler;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissCallback implements SwipeDismissBehavior.b_2 {
    @Override
    public final void a(@NonNull View view) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
