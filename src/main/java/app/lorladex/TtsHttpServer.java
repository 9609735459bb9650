/*
 * An embedded HTTP server that advertises itself over NSD as "ttserver", type "_http._tcp.", on
 * its port. A POST copies one uploaded file into voiceDir and queues its path, and a GET returns
 * the stored phone number as HTML. A scheduled task started in start() plays queued files one at a
 * time and deletes each when it finishes. stop() relies on the manager, listener and task that
 * start() creates, so it must follow a start().
 */
package app.lorladex;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.store.BaseInfo;
import util.BackgroundExecutor;
import info.obberex.earaids.EarAidApp;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TtsHttpServer extends NanoHTTPD {
  public final int port;
  public NsdServiceInfo serviceInfo;
  public NsdManager nsdManager = null;

  public NsdRegistrationListener registrationListener = null;
  /**
   * Request threads add paths to this queue and the playback task removes them, so a concurrent
   * deque is used.
   */
  public final ConcurrentLinkedDeque pendingPaths = new ConcurrentLinkedDeque();
  public final BaseInfo settings;
  public final File voiceDir;
  public MediaPlayer player = null;
  public ScheduledFuture playTask = null;

  @Override
  public Response serve(IHTTPSession req) {
    Method method = req.getMethod();

    Map<String, String> files = new HashMap();
    if (Method.POST.equals(method)) {
      try {
        // parseBody fills files with each upload parameter name mapped to its temporary file path.
        req.parseBody(files);
      } catch (IOException ioe) {
        return wrapHtml("Internal Error IO Exception: " + ioe.getMessage());
      } catch (ResponseException re) {
        return newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
      }
      Map<String, String> parms = req.getParms();
      for (Map.Entry<String, String> entry : parms.entrySet()) {
        String k = entry.getKey();
        // Only the first parameter whose name contains "file" is handled, because the loop breaks
        // after copying it.
        if (!k.contains("file")) {
          continue;
        }
        String tmpPath = files.get(k);
        String v = entry.getValue();
        if (!voiceDir.exists()) {
          voiceDir.mkdirs();
        }
        // getName keeps only the last path part of the client's name, so a value "x/y/a.wav" lands
        // at voiceDir/a.wav.
        String dstPath = voiceDir.getAbsolutePath() + "/" + new File(v).getName();
        try {
          // Re-uploading the same name overwrites the earlier file.
          Files.copy(Paths.get(tmpPath), Paths.get(dstPath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
          // Copy failures escape as an unchecked exception rather than an HTML error.
          throw new RuntimeException(ex);
        }
        pendingPaths.add(dstPath);
        break;
      }
      // "Success" is returned even when no parameter named like a file was present.
      return wrapHtml("Success");
    } else {
      return wrapHtml(settings.phoneNum);
    }
  }

  public static Response wrapHtml(String body) {
    String html = android.support.v4.media.StringConcat.concat("<!DOCTYPE html><html><body>", body, "</body></html>\n");
    return newFixedLengthResponse(Response.Status.OK, "text/html", html);
  }

  public TtsHttpServer(String ipAddress, int port) {
    super(ipAddress, port);

    File extDir = EarAidApp.appContext.getExternalFilesDir("zhiting");
    voiceDir = new File(extDir, "tts/rcv/");
    settings = BaseInfo.loadFromDatabase();
    this.port = port;
  }

  @Override
  public void start() throws IOException {
    super.start();

    // The queue is emptied on start, so paths left from an earlier run are not played.
    pendingPaths.clear();

    serviceInfo = new NsdServiceInfo();
    serviceInfo.setServiceName("ttserver");
    serviceInfo.setServiceType("_http._tcp.");
    serviceInfo.setPort(port);

    // The manager and listener are reused across restarts; unregistering in stop needs that same
    // listener.
    if (nsdManager == null) {
      nsdManager = (NsdManager) EarAidApp.appContext.getSystemService(Context.NSD_SERVICE);
    }
    if (registrationListener == null) {
      registrationListener = new NsdRegistrationListener();
    }
    nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);

    if (player == null) {
      player = new MediaPlayer();
    }
    // play received voice files one after another, deleting each when done
    playTask = BackgroundExecutor.executor.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        if (!pendingPaths.isEmpty() && !player.isPlaying()) {
          final String path = (String) pendingPaths.poll();
          try {
            // set file for mediaplayer
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mp) {
                // The path captured for this file is deleted once its playback completes.
                File file = new File(path);
                file.delete();
              }
            });
          } catch (IOException ex) {
            ex.getMessage();
          }
        }
      }
    }, 2000, 1000, TimeUnit.MILLISECONDS);
  }

  @Override
  public void stop() {
    super.stop();
    nsdManager.unregisterService(registrationListener);
    // cancel(false) lets a tick that is already running finish instead of interrupting it.
    playTask.cancel(false);

    if (player != null) {
      player.stop();
      player.release();
      // The player is nulled so the next start creates a fresh one.
      player = null;
    }
  }
}
