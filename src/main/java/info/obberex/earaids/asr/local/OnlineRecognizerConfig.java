/*
 * Immutable recognizer configuration made through the nested Builder. The feature, model and
 * endpoint sections each start from their own default builder, and endpoint detection starts
 * enabled. Each setter replaces one section and returns the builder so calls chain. build copies
 * the values into a new config, whose getters only read them.
 */
package info.obberex.earaids.asr.local;

/** Everything the native recognizer is built from: features, model and endpoint rules. */
public class OnlineRecognizerConfig {
    private final FeatureConfig featConfig;
    private final OnlineModelConfig modelConfig;
    private final EndpointConfig endpointConfig;
    private final boolean enableEndpoint;

    public static Builder builder() {
        return new Builder();
    }

    public FeatureConfig getFeatConfig() {
        return featConfig;
    }

    public OnlineModelConfig getModelConfig() {
        return modelConfig;
    }

    public EndpointConfig getEndpointConfig() {
        return endpointConfig;
    }

    public boolean getEnableEndpoint() {
        return enableEndpoint;
    }

    /**
     * Private, so configs are only made through Builder.build.
     */
    private OnlineRecognizerConfig(Builder builder) {
        this.featConfig = builder.featConfig;
        this.modelConfig = builder.modelConfig;
        this.endpointConfig = builder.endpointConfig;
        this.enableEndpoint = builder.enableEndpoint;
    }

    public static class Builder {
        private FeatureConfig featConfig = FeatureConfig.builder().build();
        private OnlineModelConfig modelConfig = OnlineModelConfig.builder().build();
        private EndpointConfig endpointConfig = EndpointConfig.builder().build();
        /**
         * Endpointing stays on unless setEnableEndpoint(false) is called.
         */
        private boolean enableEndpoint = true;

        public OnlineRecognizerConfig build() {
            return new OnlineRecognizerConfig(this);
        }

        public Builder setFeatureConfig(FeatureConfig featConfig) {
            this.featConfig = featConfig;
            return this;
        }

        public Builder setOnlineModelConfig(OnlineModelConfig modelConfig) {
            this.modelConfig = modelConfig;
            return this;
        }

        public Builder setEndpointConfig(EndpointConfig endpointConfig) {
            this.endpointConfig = endpointConfig;
            return this;
        }

        public Builder setEnableEndpoint(boolean enableEndpoint) {
            this.enableEndpoint = enableEndpoint;
            return this;
        }
    }
}
