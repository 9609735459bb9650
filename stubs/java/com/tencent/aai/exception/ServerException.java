// Stand-in for the Tencent cloud speech SDK's server exception. The stand-in has no server, so it
// never raises one.
package com.tencent.aai.exception;

public final class ServerException extends Exception {
}
