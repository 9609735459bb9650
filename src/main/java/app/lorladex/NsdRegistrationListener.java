/*
 * Registration callbacks for the advertised service; every outcome, success or failure, is
 * accepted silently, so registration problems never reach the caller.
 */
package app.lorladex;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
  @Override
  public void onServiceRegistered(NsdServiceInfo serviceInfo) {
  }

  @Override
  public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
  }

  @Override
  public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
  }

  @Override
  public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
  }
}
