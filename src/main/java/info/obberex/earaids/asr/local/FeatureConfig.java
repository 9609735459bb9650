/*
 * Immutable holder for an audio sample rate and a feature dimension, created only through its
 * Builder. The Builder starts from 16000 and 80, and either value can be overridden before build.
 */
package info.obberex.earaids.asr.local;

public class FeatureConfig {
    private final int sampleRate;
    private final int featureDim;

    public static Builder builder() {
        return new Builder();
    }
    public int getFeatureDim() {
        return featureDim;
    }
    public int getSampleRate() {
        return sampleRate;
    }

    private FeatureConfig(Builder builder) {
        this.sampleRate = builder.sampleRate;
        this.featureDim = builder.featureDim;
    }

    public static class Builder {
        /**
         * These defaults survive unless a setter is called. The setters take any int without a
         * range check, including zero or negative values.
         */
        private int sampleRate = 16000;
        private int featureDim = 80;

        public FeatureConfig build() {
            return new FeatureConfig(this);
        }

        public Builder setFeatureDim(int featureDim) {
            this.featureDim = featureDim;
            return this;
        }
        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }
    }
}
