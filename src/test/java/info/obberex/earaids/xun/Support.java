package info.obberex.earaids.xun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import stubs.backend.BackendServer;

/** What the Xun tests share: the backend stand-in on loopback and waiting for the app's threads. */
final class Support {
    private Support() {
    }

    static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer(BackendServer.appPort());
        backend.start();
        return backend;
    }

    /** Registers this device with the backend and logs the phone in, through the app's requests. */
    static BaseInfo logIn(String phone) {
        // a backend whose key the app does not hold yet answers with its key: the app asks again
        for (int i = 0; i < 3 && ServerApi.sendRequest(BaseInfo.loadFromDatabase().toString(), null) != 0; i++) {
        }
        BaseInfo info = BaseInfo.loadFromDatabase();
        String times = ",sincTimeLocal=" + info.sinceTimeLocal + ",sincTimeServer=" + info.sinceTimeServer;
        ServerApi.sendRequest("ReqCheckCode:phoneNum=" + phone + times, null);
        ServerApi.sendRequest("Login:phoneNum=" + phone + ",code=" + AidsState.instance.tmpCode + times, null);
        info.phoneNum = phone;
        info.update();
        return info;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
