// Stand-in for the WeChat voice SDK's obfuscated speech encoder (com.qq.wx.voice.vad.a_2), a native
// Speex codec that can't be had: b() opens it, a(offset, bytes, length) encodes one chunk and c()
// closes it. The stand-in has no codec: it hands each chunk of 16-bit PCM on unchanged.
package com.qq.wx.voice.vad;

import java.util.Arrays;

public final class a_2 {
    private boolean open;

    public void b() {
        open = true;
    }

    public byte[] a(int offset, byte[] bytes, int length) throws b_2 {
        if (!open) {
            throw new b_2("encoder not opened");
        }
        if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new b_2("chunk outside the buffer");
        }
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    public void c() {
        open = false;
    }
}
