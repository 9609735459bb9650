/*
 * Starts each client handler on its own daemon thread and keeps it in a synchronized list until
 * removeRequest drops it.
 */
package server;

import handler.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AsyncRunner {
    public long requestCount;
    public final List<ClientHandler> requests = Collections.synchronizedList(new ArrayList<ClientHandler>());

    public final void removeRequest(ClientHandler clientHandler) {
        this.requests.remove(clientHandler);
    }

    public final void runRequest(ClientHandler clientHandler) {
        // The counter only numbers thread names.
        this.requestCount = this.requestCount + 1;
        this.requests.add(clientHandler);
        Thread thread = new Thread(clientHandler);
        // Daemon threads do not keep the JVM running.
        thread.setDaemon(true);
        thread.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        thread.start();
    }
}
