/*
 * Holds one immutable endpoint rule, made through the nested Builder. Each setter stores one value
 * and returns the builder so calls chain, and build copies the three values into a new rule. Any
 * value not set keeps its default: no speech required, zero trailing silence and zero length.
 * Because the rule copies the values, changing the builder afterwards does not alter a rule
 * already built.
 */
package info.obberex.earaids.asr.local;

/**
 * One endpoint rule: the utterance ends after the given trailing silence (seconds), or once it is
 * the given length (seconds); the rule may require some speech first.
 */
public class EndpointRule {
    private final boolean mustContainNonSilence;
    private final float minTrailingSilence;
    private final float minUtteranceLength;

    public static Builder builder() {
        return new Builder();
    }

    public boolean getMustContainNonSilence() {
        return mustContainNonSilence;
    }

    public float getMinTrailingSilence() {
        return minTrailingSilence;
    }

    public float getMinUtteranceLength() {
        return minUtteranceLength;
    }

    /**
     * Private, so rules are only made through Builder.build, which passes the builder itself.
     */
    private EndpointRule(Builder builder) {
        this.mustContainNonSilence = builder.mustContainNonSilence;
        this.minTrailingSilence = builder.minTrailingSilence;
        this.minUtteranceLength = builder.minUtteranceLength;
    }

    public static class Builder {
        /**
         * These defaults apply whenever the matching setter is never called.
         */
        private boolean mustContainNonSilence = false;
        private float minTrailingSilence = 0.0f;
        private float minUtteranceLength = 0.0f;

        public EndpointRule build() {
            return new EndpointRule(this);
        }

        public Builder setMustContainNonSilence(boolean mustContainNonSilence) {
            this.mustContainNonSilence = mustContainNonSilence;
            return this;
        }

        public Builder setMinTrailingSilence(float minTrailingSilence) {
            this.minTrailingSilence = minTrailingSilence;
            return this;
        }

        public Builder setMinUtteranceLength(float minUtteranceLength) {
            this.minUtteranceLength = minUtteranceLength;
            return this;
        }
    }
}
