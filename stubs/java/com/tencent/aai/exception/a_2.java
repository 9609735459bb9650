// Stand-in for the Tencent cloud speech SDK's obfuscated client exception
// (com.tencent.aai.exception.a_2): a recognizer that can't start, or audio that can't be read.
package com.tencent.aai.exception;

public final class a_2 extends Exception {
    public a_2(int code, String message) {
        super("[" + code + "] " + message);
    }
}
