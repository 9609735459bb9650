// Stand-in for the GDT ad SDK's AdError: the error a failed or unfilled ad reports. The app only
// passes it on, and no GDT ad is ever loaded, so it carries nothing.
package com.qq.e.comm.util;

public final class AdError {
}
