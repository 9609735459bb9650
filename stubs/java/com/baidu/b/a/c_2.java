// Stand-in for an obfuscated Baidu SDK class: one stage of VoiceCodec's 40-bit digest. A stage
// hashes the first length bytes of the data into a bits wide, to be combined into the state at
// bit b with operation c (0 and, 1 or, 2 xor, 3 and-not).
package com.baidu.b.a;

public abstract class c_2 {
    public final int a;
    public final int b;
    public final int c;

    protected c_2(int width, int offset, int operation) {
        this.a = width;
        this.b = offset;
        this.c = operation;
    }

    public abstract a_2 a(byte[] data, int length);
}
