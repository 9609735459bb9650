/*
 * Bundles the streaming recognizer's model settings into an immutable object made through the
 * nested Builder. The builder starts with default-built transducer and paraformer sections and an
 * empty tokens value. A config therefore carries both model sections even when only one is set.
 * Setters chain by returning the builder, and build copies the current values.
 */
package info.obberex.earaids.asr.local;

/** The recognizer's model: a transducer or a paraformer, with its token list. */
public class OnlineModelConfig {
    private final OnlineTransducerModelConfig transducer;
    private final OnlineParaformerModelConfig paraformer;
    private final String tokens;

    public static Builder builder() {
        return new Builder();
    }

    public OnlineTransducerModelConfig getTransducer() {
        return transducer;
    }

    public OnlineParaformerModelConfig getParaformer() {
        return paraformer;
    }

    public String getTokens() {
        return tokens;
    }

    private OnlineModelConfig(Builder builder) {
        this.transducer = builder.transducer;
        this.paraformer = builder.paraformer;
        this.tokens = builder.tokens;
    }

    public static class Builder {
        /**
         * Defaults come from each section's own builder, so a section is null only if a setter
         * passes null.
         */
        private OnlineTransducerModelConfig transducer = OnlineTransducerModelConfig.builder().build();
        private OnlineParaformerModelConfig paraformer = OnlineParaformerModelConfig.builder().build();
        /**
         * Empty until setTokens is called.
         */
        private String tokens = "";

        public OnlineModelConfig build() {
            return new OnlineModelConfig(this);
        }

        public Builder setTransducer(OnlineTransducerModelConfig transducer) {
            this.transducer = transducer;
            return this;
        }

        public Builder setParaformer(OnlineParaformerModelConfig paraformer) {
            this.paraformer = paraformer;
            return this;
        }

        public Builder setTokens(String tokens) {
            this.tokens = tokens;
            return this;
        }
    }
}
