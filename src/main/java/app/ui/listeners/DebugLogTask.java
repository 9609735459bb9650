/*
 * Runnable that sends one fixed request through ServerApi, with a null second argument, each time
 * it runs.
 */
package app.ui.listeners;

import app.aids.ServerApi;

public final class DebugLogTask implements Runnable {

    @Override
    public void run() {

        ServerApi.sendRequest("ISee001......", null);
    }
}
