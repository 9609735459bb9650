/*
 * Bundles three EndpointRule objects that an end-of-utterance check reads through the getters. The
 * Builder starts with three preset rules, and any of them can be replaced before build. The built
 * config cannot be changed.
 */
package info.obberex.earaids.asr.local;

/**
 * Holds the three endpoint rules used to detect the end of an utterance.
 */
public class EndpointConfig {
    private final EndpointRule rule1;
    private final EndpointRule rule2;
    private final EndpointRule rule3;

    public static Builder builder() {
        return new Builder();
    }

    public EndpointRule getRule1() {
        return rule1;
    }

    public EndpointRule getRule2() {
        return rule2;
    }

    public EndpointRule getRule3() {
        return rule3;
    }

    /**
     * Copies the builder's current rule references, so setter calls made on the builder later do
     * not change a config that is already built.
     */
    private EndpointConfig(Builder builder) {
        this.rule1 = builder.rule1;
        this.rule2 = builder.rule2;
        this.rule3 = builder.rule3;
    }

    public static class Builder {
        /**
         * Default rule 1 does not require non-silence, needs a minimum trailing silence of 2.4 and
         * sets a minimum utterance length of 0.
         */
        private EndpointRule rule1 = EndpointRule.builder()
                .setMustContainNonSilence(false)
                .setMinTrailingSilence(2.4f)
                .setMinUtteranceLength(0.0f)
                .build();
        /**
         * Default rule 2 differs from rule 1 in two ways: it requires non-silence, and its
         * trailing-silence minimum is lower at 1.4.
         */
        private EndpointRule rule2 = EndpointRule.builder()
                .setMustContainNonSilence(true)
                .setMinTrailingSilence(1.4f)
                .setMinUtteranceLength(0.0f)
                .build();
        /**
         * Default rule 3 drops the trailing-silence minimum and relies only on a minimum utterance
         * length of 20.
         */
        private EndpointRule rule3 = EndpointRule.builder()
                .setMustContainNonSilence(false)
                .setMinTrailingSilence(0.0f)
                .setMinUtteranceLength(20.0f)
                .build();

        public EndpointConfig build() {
            return new EndpointConfig(this);
        }

        /**
         * The setters do not check their argument, so a null passed here becomes the built rule.
         */
        public Builder setRule3(EndpointRule rule3) {
            this.rule3 = rule3;
            return this;
        }

        public Builder setRule1(EndpointRule rule1) {
            this.rule1 = rule1;
            return this;
        }

        public Builder setRule2(EndpointRule rule2) {
            this.rule2 = rule2;
            return this;
        }
    }
}
