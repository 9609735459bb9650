// Stand-in for the GDT ad SDK's GDTAdSdk: start() reports success to the listener at once; no ad
// network is reached and no ad ever fills.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    public interface OnStartListener {
        void onStartFailed(Exception e);

        void onStartSuccess();
    }

    /**
     * The appId is dropped here, while the GDT SDK's initWithoutStart keeps it for start().
     */
    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        listener.onStartSuccess();
    }
}
