package app.aid.core;

import app.aids.AidsState;
import app.aids.ServerApi;

/**
 * Asks the server for the caption-sharing level when the aid starts. ServerApi stores the
 * answer's getV2tEnterprice header in the state's remoteLevel; above 0 the LAN caption page runs.
 */
public final class EnterpriseTask implements Runnable {
    public final AidsState state;
    public final String message;

    public EnterpriseTask(AidsState state, String message) {
        this.state = state;
        this.message = message;
    }

    @Override
    public final void run() {
        // Without an answer the LAN caption page stays off.
        if (ServerApi.sendRequest(this.message, null) != 0) {
            this.state.setRemoteLevel(0);
        }
    }
}
