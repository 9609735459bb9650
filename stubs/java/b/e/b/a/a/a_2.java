// Stand-in for the Tencent cloud file recognizer's obfuscated audio format enum (b.e.b.a.a.a_2).
package b.e.b.a.a;

public enum a_2 {
    QCloudAudioFormatMp3
}
