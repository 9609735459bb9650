/*
 * Holds process-wide connection settings in static fields, all set in the static initializer:
 * HTTPS, 2 retries, up to 5 attempts, a 16000-byte buffer, and connect, read and write timeouts of
 * 5000, 3000 and 5000 ms.
 */
package config;

import app.config.ServerProtocol;

/**
 * 此类包含有关服务器连接的配置值。
 */
public final class NetConfig {
    /**
     * 服务器协议用于通信。
     */
    public static ServerProtocol serverProtocol;
    /**
     * 重试次数。
     */
    public static int retryCount;
    /**
     * 缓冲区的大小。
     */
    public static final int bufferSize;
    /**
     * 连接超时时间，以毫秒为单位。
     */
    public static final int connectTimeout;
    /**
     * 读取超时时间，以毫秒为单位。
     */
    public static final int readTimeout;
    /**
     * 写入超时时间，以毫秒为单位。
     */
    public static final int writeTimeout;
    /**
     * 最大尝试次数。
     */
    public static int maxRetries;

    static {
        // Only the final fields are fixed here; the protocol and both retry counts can be
        // reassigned while the app runs.
        serverProtocol = ServerProtocol.ServerProtocolHTTPS;
        retryCount = 2;
        bufferSize = 16000;
        connectTimeout = 5000;
        readTimeout = 3000;
        writeTimeout = 5000;
        maxRetries = 5;
    }
}
