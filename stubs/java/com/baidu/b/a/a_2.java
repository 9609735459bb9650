// Stand-in for an obfuscated Baidu SDK class: a fixed-size bit set (java.util.BitSet underneath)
// with range set/get and the and / or / xor / and-not combinations VoiceCodec's digest uses.
package com.baidu.b.a;

import java.util.BitSet;

public final class a_2 {
    private final BitSet bits;
    private final int size;

    public a_2(int size) {
        this.size = size;
        this.bits = new BitSet(size);
    }

    /** Sets bits [from, to) to value. */
    public void a(int from, int to, boolean value) {
        bits.set(from, to, value);
    }

    /** Sets one bit. */
    public void a(int index, boolean value) {
        bits.set(index, value);
    }

    /** The bits as bytes, least significant first, always ceil(size / 8) long. */
    public byte[] a() {
        byte[] out = new byte[(size + 7) / 8];
        byte[] set = bits.toByteArray();
        System.arraycopy(set, 0, out, 0, Math.min(set.length, out.length));
        return out;
    }

    /** A copy of bits [from, to), as a set of to - from bits. */
    public a_2 c(int from, int to) {
        a_2 part = new a_2(to - from);
        part.bits.or(bits.get(from, to));
        return part;
    }

    /** One bit. */
    public boolean c(int index) {
        return bits.get(index);
    }

    public void a(a_2 other) {
        bits.and(other.bits);
    }

    public void c(a_2 other) {
        bits.or(other.bits);
    }

    public void d(a_2 other) {
        bits.xor(other.bits);
    }

    public void b(a_2 other) {
        bits.andNot(other.bits);
    }

    /** width bits of value, least significant first. */
    static a_2 of(long value, int width) {
        a_2 set = new a_2(width);
        for (int i = 0; i < width; i++) {
            set.bits.set(i, ((value >>> i) & 1) != 0);
        }
        return set;
    }
}
