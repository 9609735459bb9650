/*
 * Immutable pair of encoder and decoder strings, built only through a Builder. The Builder starts
 * both as empty strings and lets each be replaced before build.
 */
package info.obberex.earaids.asr.local;

public class OnlineParaformerModelConfig {
    private final String encoder;

    private final String decoder;

    public static Builder builder() {
        return new Builder();
    }
    public String getDecoder() {
        return decoder;
    }

    public String getEncoder() {
        return encoder;
    }

    private OnlineParaformerModelConfig(Builder builder) {
        this.encoder = builder.encoder;
        this.decoder = builder.decoder;
    }

    public static class Builder {
        /**
         * A part whose setter is never called keeps its default empty string. A null passed to a
         * setter is stored as given.
         */
        private String encoder = "";
        private String decoder = "";
        public OnlineParaformerModelConfig build() {
            return new OnlineParaformerModelConfig(this);
        }

        public Builder setDecoder(String decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder setEncoder(String encoder) {
            this.encoder = encoder;
            return this;
        }
    }
}
