// Stand-in for the Tencent cloud speech SDK's obfuscated server exception
// (com.tencent.aai.exception.c_2). The stand-in has no server, so it never raises one.
package com.tencent.aai.exception;

public final class c_2 extends Exception {
}
