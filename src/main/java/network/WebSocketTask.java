/*
 * Sends one piece of a request over an already open WebSocket on an executor thread. When
 * frameType is 1, it sends a JSON end marker as a text frame; otherwise it sends the request's
 * bytes as a binary frame. start() submits the task and returns null without waiting. call() logs
 * instead of sending when no socket was given. cancel() always returns false, and setListener
 * ignores its argument.
 */
package network;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import i4.WebSocket;
import j2.Bounds;
import okio.ByteString;
import p4.Logger;
import p4.LoggerFactory;
import app.asr.AsrListener;

public final class WebSocketTask<T extends Bounds> implements Callable, NetTask {
    public final okhttp3.WebSocket webSocket;
    public final RequestData request;
    public final Logger logger = LoggerFactory.getLogger(WebSocketTask.class);
    public final ExecutorService executor;

    public WebSocketTask(ExecutorService executor, okhttp3.WebSocket webSocket, RequestData requestData) {
        this.executor = executor;
        this.webSocket = webSocket;
        this.request = requestData;
    }

    @Override // network.NetTask
    public final boolean cancel() {
        return false;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Logger logger = this.logger;
        logger.info("wss request start");
        okhttp3.WebSocket socket = this.webSocket;
        if (socket != null) {
            RequestData requestData = this.request;
            byte[] bArr = requestData.data;
            ByteString of = ByteString.of(bArr);
            if (requestData.frameType == 1) {
                // text frame (opcode 1) marking the end of the stream
                ((WebSocket) socket).send(ByteString.encodeUtf8("{\"type\": \"end\"}"), 1);
            } else {
                WebSocket realSocket = (WebSocket) socket;
                // This check is on the binary path only; the end-marker path never sends the data
                // bytes.
                if (of == null) {
                    throw new NullPointerException("bytes == null");
                }
                // binary frame (opcode 2)
                realSocket.send(of, 2);
            }
            logger.info("websocket send data ..." + bArr.length);
        } else {
            logger.info("websocket is connectiong...");
        }
        return null;
    }

    @Override // network.NetTask
    public final void setListener(AsrListener taskListener) {
    }

    @Override // network.NetTask
    public final Object start() {
        // The Future is discarded, so this send cannot be awaited or cancelled through the task.
        this.executor.submit(this);
        return null;
    }
}
