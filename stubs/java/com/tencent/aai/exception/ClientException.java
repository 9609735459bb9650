// Stand-in for the Tencent cloud speech SDK's client exception: a recognizer that can't start, or
// audio that can't be read.
package com.tencent.aai.exception;

public final class ClientException extends Exception {
    public ClientException(int code, String message) {
        super("[" + code + "] " + message);
    }
}
