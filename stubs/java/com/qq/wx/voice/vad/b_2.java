// Stand-in for the WeChat voice SDK's obfuscated codec exception (com.qq.wx.voice.vad.b_2): thrown
// when the codec is used before it is opened or with a chunk outside the buffer.
package com.qq.wx.voice.vad;

public final class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
