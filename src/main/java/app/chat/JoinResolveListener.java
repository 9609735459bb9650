package app.chat;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Message;

import app.aids.AidsState;

import info.obberex.earaids.ui.xun.JoinFragment;

import java.util.Objects;

public final class JoinResolveListener implements NsdManager.ResolveListener {

    public final JoinFragment fragment;
    public JoinResolveListener(JoinFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A failed resolve leaves hostAddress and hostPort unchanged.
     */
    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Objects.toString(serviceInfo);
    }

    /**
     * Stores the host and the port (hostPort) on the fragment and on the shared AidsState,
     * then posts what 0 with the service name.
     */
    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        fragment.hostAddress = serviceInfo.getHost();
        fragment.hostPort = serviceInfo.getPort();
        AidsState.instance.address = fragment.hostAddress;
        AidsState.instance.port = fragment.hostPort;

        Message message = new Message();
        message.what = 0;
        message.obj = serviceInfo.getServiceName();
        fragment.handler.sendMessage(message);

        fragment.hostAddress.getHostAddress();
        serviceInfo.getServiceName();
    }
}
