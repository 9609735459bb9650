/*
 * Static initializer that, on class load, obtains a logger for this class and builds a
 * fourteen-digit timestamp date format.
 */
package app.logging;

import java.text.SimpleDateFormat;

import logs.LoggerFactory;

public final class LoggerInit {
  static {
    LoggerFactory.getLogger(LoggerInit.class);
    new SimpleDateFormat("yyyyMMddHHmmss");
  }
}
