// Stand-in for the Baidu mobads SDK's BDAdConfig: init() reports success to the init listener at
// once; no ad network is reached and no ad ever fills.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public final class BDAdConfig {
    public interface BDAdInitListener {
        void success();

        void fail();
    }

    private final BDAdInitListener listener;

    private BDAdConfig(BDAdInitListener listener) {
        this.listener = listener;
    }

    public void init() {
        if (listener != null) {
            listener.success();
        }
    }

    public static final class Builder {
        private BDAdInitListener listener;

        /**
         * The builder keeps only the init listener; the app name, appsid, debug flag and WeChat
         * app id set here are dropped, where the Baidu SDK configures itself from them.
         */
        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setAppsid(String appsid) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            this.listener = listener;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(listener);
        }
    }
}
