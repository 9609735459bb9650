/*
 * Network service discovery callbacks for the join screen. The fragment's discovering flag follows
 * discovery start and stop. A found HTTP/TCP service whose name has the app's prefix is handed to
 * the fragment's resolve listener, but only while no host is known. Losing such a service clears
 * the host and posts what 2 to the fragment handler. A start or stop failure asks the manager to
 * stop discovery for this listener.
 */
package app.chat;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Message;

import info.obberex.earaids.ui.xun.JoinFragment;

public final class JoinDiscoveryListener implements NsdManager.DiscoveryListener {
    public final JoinFragment fragment;

    public JoinDiscoveryListener(JoinFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 发现开始时回调
     */
    @Override
    public final void onDiscoveryStarted(String serviceType) {
        fragment.discovering = true;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        if (serviceInfo.getServiceType().equals("_http._tcp.") &&
                serviceInfo.getServiceName().startsWith("Bob'sChatApp---")) {
            serviceInfo.toString();
            // Resolution runs only while the address or the port is unset, so later sightings are
            // ignored once a host is resolved. onServiceLost resets both fields, which lets the
            // next sighting resolve again.
            if (fragment.hostAddress == null || fragment.hostPort == 0) {
                try {
                    // An exception from resolveService is swallowed, and the service simply stays
                    // unresolved.
                    fragment.nsdManager.resolveService(serviceInfo, fragment.resolveListener);
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        } else {
            serviceInfo.toString();
        }
    }

    /**
     * 发现结束时回调
     */
    @Override
    public final void onDiscoveryStopped(String serviceType) {
        fragment.discovering = false;
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        // The lost check tests only the name prefix, not the service type that onServiceFound also
        // requires.
        if (!serviceInfo.getServiceName().startsWith("Bob'sChatApp---")) {
        } else {
            fragment.hostAddress = null;
            fragment.hostPort = 0;
            Message message = new Message();
            message.what = 2;
            fragment.handler.sendMessage(message);
        }
        serviceInfo.toString();
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        fragment.nsdManager.stopServiceDiscovery(this);
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        fragment.nsdManager.stopServiceDiscovery(this);
    }
}
