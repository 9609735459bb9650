// Stand-in for the Tencent cloud file recognizer's obfuscated sample rate enum (b.e.b.a.a.b_2).
package b.e.b.a.a;

public enum b_2 {
    QCloudAudioFrequence16k(16000);

    private final int frequence;

    b_2(int frequence) {
        this.frequence = frequence;
    }

    public int getFrequence() {
        return frequence;
    }
}
