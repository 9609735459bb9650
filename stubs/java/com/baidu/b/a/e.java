// Stand-in for an obfuscated Baidu SDK class: a digest stage that puts the Adler-32 of the data
// (java.util.zip.Adler32) at bit offset `offset`, combined by xor.
package com.baidu.b.a;

import java.util.zip.Adler32;

public final class e extends c_2 {
    public e(int offset) {
        super(32, offset, 2);
    }

    @Override
    public a_2 a(byte[] data, int length) {
        Adler32 adler = new Adler32();
        adler.update(data, 0, length);
        return a_2.of(adler.getValue(), a);
    }
}
