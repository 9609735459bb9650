package app.chat;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.aids.AidsState;

/**
 * NSD 服务注册回调
 */
public final class ServiceUnregistrationListener implements NsdManager.RegistrationListener {
    /**
     * The remote-aid flag follows registration: it turns on after registering and off after
     * unregistering. Both failure callbacks leave it unchanged.
     */
    @Override
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
        AidsState.instance.setRemoteAidOn(true);
    }

    @Override
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {}

    @Override
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        AidsState.instance.setRemoteAidOn(false);
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {}
}
