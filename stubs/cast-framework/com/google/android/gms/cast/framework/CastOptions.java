// Stand-in for the Google Cast SDK (play-services-cast-framework): the options a cast session starts with.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;
    private final boolean enableReconnectionService;

    private CastOptions(Builder builder) {
        receiverApplicationId = builder.receiverApplicationId;
        castMediaOptions = builder.castMediaOptions;
        enableReconnectionService = builder.enableReconnectionService;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public boolean getEnableReconnectionService() {
        return enableReconnectionService;
    }

    public static final class Builder {
        private String receiverApplicationId = "";
        private CastMediaOptions castMediaOptions = new CastMediaOptions.Builder().build();
        /**
         * Starts false here, unlike the Cast SDK, where the reconnection service is enabled unless
         * setEnableReconnectionService(false) is called.
         */
        private boolean enableReconnectionService;

        public Builder setReceiverApplicationId(String id) {
            receiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions options) {
            castMediaOptions = options;
            return this;
        }

        public Builder setEnableReconnectionService(boolean enable) {
            enableReconnectionService = enable;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
