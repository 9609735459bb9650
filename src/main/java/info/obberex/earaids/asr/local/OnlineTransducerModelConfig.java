/*
 * Immutable holder for three strings: encoder, decoder and joiner. It is created only through its
 * Builder. Each string starts empty and can be set independently before build.
 */
package info.obberex.earaids.asr.local;

public class OnlineTransducerModelConfig {
    private final String encoder;

    private final String decoder;

    private final String joiner;

    public static Builder builder() {
        return new Builder();
    }

    public String getDecoder() {
        return decoder;
    }

    public String getEncoder() {
        return encoder;
    }

    public String getJoiner() {
        return joiner;
    }

    /**
     * Copies the builder's strings at build time, so later setter calls on the same builder do not
     * change this instance.
     */
    private OnlineTransducerModelConfig(Builder builder) {
        this.encoder = builder.encoder;
        this.decoder = builder.decoder;
        this.joiner = builder.joiner;
    }

    public static class Builder {
        /**
         * Defaults are empty strings, so a part that is never set reaches the built config as
         * empty. Setters accept null without a check.
         */
        private String encoder = "";
        private String decoder = "";
        private String joiner = "";

        public OnlineTransducerModelConfig build() {
            return new OnlineTransducerModelConfig(this);
        }

        public Builder setDecoder(String decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder setEncoder(String encoder) {
            this.encoder = encoder;
            return this;
        }

        public Builder setJoiner(String joiner) {
            this.joiner = joiner;
            return this;
        }


    }
}
