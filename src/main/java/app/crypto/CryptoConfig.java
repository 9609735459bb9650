package app.crypto;

/** The password-based cipher that ServerApi's session key and reply headers use. */
public final class CryptoConfig {
    public final String algorithm;
    public final int iterationCount;

    public CryptoConfig(String algorithm, int iterationCount) {
        this.algorithm = algorithm;
        this.iterationCount = iterationCount;
    }
}
