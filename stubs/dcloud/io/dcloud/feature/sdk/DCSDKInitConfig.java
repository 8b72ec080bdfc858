// Stand-in for the DCloud uni-app SDK: the host's start-up options.
package io.dcloud.feature.sdk;

/**
 * Holds two flags that DCUniMPSDK.initialize here ignores, so neither changes any behaviour.
 */
public class DCSDKInitConfig {
    public final boolean capsule;
    public final boolean enableBackground;

    private DCSDKInitConfig(Builder builder) {
        capsule = builder.capsule;
        enableBackground = builder.enableBackground;
    }

    public static class Builder {
        private boolean capsule;
        private boolean enableBackground;

        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            this.enableBackground = enableBackground;
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(this);
        }
    }
}
