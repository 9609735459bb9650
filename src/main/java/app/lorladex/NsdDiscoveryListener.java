/*
 * Reacts to network service discovery for the activity, sharing searchStarted, serverAddress and
 * serverPort with it. A found "_http._tcp." service named "ttserver" is passed to the activity's
 * resolve listener, but only while no server is known. Losing that service clears the address and
 * sends handler message 1. Starting discovery also schedules a 6-second fallback. The fallback
 * either connects to the ip and port last saved in "ttsparas" or sends message 6.
 */
package app.lorladex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Message;

import util.BackgroundExecutor;
import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.tts.LorlaDexActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
  public final LorlaDexActivity activity;

  public NsdDiscoveryListener(LorlaDexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDiscoveryStarted(String regType) {
    activity.searchStarted = true;
    // fall back to the last resolved server if nothing was found in time
    BackgroundExecutor.executor.schedule(new Runnable() {
      @Override
      public void run() {
        // A resolve that finished within the 6 seconds sets serverAddress, so the fallback does
        // nothing.
        if (activity.serverAddress != null) {
          return;
        }
        SharedPreferences prefs = EarAidApp.appContext.getSharedPreferences("ttsparas", Context.MODE_PRIVATE);
        // "-" is the default that marks no server ever saved; -1 is the matching default for the
        // port.
        String ip = prefs.getString("ip", "-");
        int port = prefs.getInt("port", -1);
        prefs.getLong("lastresolved", -1);

        if (!ip.equals("-")) {
          // Discovery is stopped before connecting straight to the saved address, so a late find
          // cannot trigger a second resolve.
          activity.nsdManager.stopServiceDiscovery(activity.discoveryListener);
          try {
            LorlaDexActivity.fetchText(activity, InetAddress.getByName(ip), port);
          } catch (UnknownHostException e) {
            e.getMessage();
          }
        }
        else {
          // Message 6 tells the handler that there is neither a discovered nor a saved server.
          Message msg = new Message();
          msg.what = 6;
          activity.handler.sendMessage(msg);
        }
      }
    }, 6L, TimeUnit.SECONDS);
  }

  @Override
  public void onServiceFound(NsdServiceInfo service) {
    service.getServiceName();
    service.getServiceType();
    if (service.getServiceType().equals("_http._tcp.") && service.getServiceName().equals("ttserver")) {
      service.toString();
      // Either a missing address or a zero port counts as unresolved and allows a new resolve.
      if (activity.serverAddress == null || activity.serverPort == 0) {
        try {
          activity.nsdManager.resolveService(service, activity.resolveListener);
        } catch (Exception ex) {
          ex.getMessage();
        }
      }
    } else {
      service.toString();
    }
  }

  @Override
  public void onServiceLost(NsdServiceInfo service) {
    // When the network service is no longer available.
    if (service.getServiceName().equals("ttserver")) {
      // Both fields are reset together, so the check in onServiceFound will resolve the next
      // "ttserver" found.
      activity.serverAddress = null;
      activity.serverPort = 0;
      Message msg = new Message();
      msg.what = 1;
      activity.handler.sendMessage(msg);
    }
    service.toString();
  }

  @Override
  public void onDiscoveryStopped(String serviceType) {
    activity.searchStarted = false;
  }

  @Override
  public void onStartDiscoveryFailed(String serviceType, int errorCode) {
    // a discovery that failed to start is no longer registered, so stopping it throws
    try {
      activity.nsdManager.stopServiceDiscovery(this);
    } catch (IllegalArgumentException ex) {
      ex.getMessage();
    }
  }

  @Override
  public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    // A failed stop is simply retried once with the same listener.
    activity.nsdManager.stopServiceDiscovery(this);
  }
}
