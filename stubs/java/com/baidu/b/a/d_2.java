// Stand-in for an obfuscated Baidu SDK class: a digest stage that puts the CRC-32 of the data
// (java.util.zip.CRC32) at bit offset `offset`, combined with operation `operation`.
package com.baidu.b.a;

import java.util.zip.CRC32;

public final class d_2 extends c_2 {
    public d_2(int offset, int operation) {
        super(32, offset, operation);
    }

    @Override
    public a_2 a(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return a_2.of(crc.getValue(), a);
    }
}
