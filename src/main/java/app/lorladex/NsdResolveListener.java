/*
 * Completes the resolve that NsdDiscoveryListener starts for "ttserver". It stores the host and
 * port on the activity and saves them with a timestamp under the "ttsparas" keys ip, port and
 * lastresolved, which the discovery fallback reads. It then notifies the handler with message 0,
 * carrying the service name.
 */
package app.lorladex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Message;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.tts.LorlaDexActivity;

import java.util.Objects;

public final class NsdResolveListener implements NsdManager.ResolveListener {
  public final LorlaDexActivity activity;

  public NsdResolveListener(LorlaDexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
    // On failure the activity's address stays null, so the 6-second discovery fallback can still
    // use the saved server.
    Objects.toString(serviceInfo);
  }

  @Override
  public void onServiceResolved(NsdServiceInfo serviceInfo) {
    // A non-null serverAddress both stops further resolves and makes the pending fallback return
    // early.
    activity.serverAddress = serviceInfo.getHost();
    activity.serverPort = serviceInfo.getPort();

    activity.serverAddress.getHostAddress();
    serviceInfo.getServiceName();

    // remember the server for the next discovery
    SharedPreferences prefs = EarAidApp.appContext.getSharedPreferences("ttsparas", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("lastresolved", System.currentTimeMillis());
    editor.putString("ip", activity.serverAddress.getHostAddress());
    editor.putInt("port", activity.serverPort);
    // commit writes synchronously, so the saved server is on disk before the handler hears of it.
    editor.commit();

    Message m = new Message();
    m.what = 0;
    // The service name travels as the message object for the handler to use.
    m.obj = serviceInfo.getServiceName();
    activity.handler.sendMessage(m);
  }
}
