/*
 * Downloads files over HTTP in a started service and reports through broadcasts. onStartCommand
 * either registers a Download in running and starts its thread, or flags a running download as
 * cancelled. The thread streams into a .part file and hands its result to post. post broadcasts it
 * on the main thread, forgets the finished download and stops the service when none remain. Only
 * the main thread reads or changes running; the worker threads share only the volatile cancelled
 * flag with it.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Started service that downloads FROM_URI over HTTP into TO_PATH, one background thread per uri.
 * The bytes go to TO_PATH + ".part", renamed to TO_PATH when complete, so TO_PATH is always whole.
 * Without OVERWRITE an existing TO_PATH is taken as already downloaded. The CANCEL action stops the
 * running download of FROM_URI. Results are broadcast (to this app only) from the main thread.
 */
public class FileDownloader extends Service
{
  static final String ACTION_CANCEL = "com.BriteVio.apps.FileDownloader.action.CANCEL";
  private static final String BROADCAST = "com.BriteVio.apps.FileDownloader.broadcast.";
  private static final String EXTRA = "com.BriteVio.apps.extra.";

  /**
   * This main-thread handler is how worker threads hand back results, which keeps running touched
   * by one thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /** Running downloads by uri; touched on the main thread only. */
  private final Map<String, Download> running = new HashMap<String, Download>();

  /**
   * stopSelf(lastStartId) stops only if no newer start command has arrived, so a request received
   * after this id keeps the service alive.
   */
  private int lastStartId;

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    lastStartId = startId;
    String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
    // A CANCEL for a uri with no running download does nothing.
    if (ACTION_CANCEL.equals(intent.getAction())) {
      Download download = running.get(fromUri);
      if (download != null) {
        download.cancelled = true;
      }
    } else if (!running.containsKey(fromUri)) {
      // This is reached only when no download of this uri is running, so a repeated request is
      // dropped even if its extras differ.
      Download download = new Download(fromUri, intent);
      running.put(fromUri, download);
      new Thread(download).start();
    }
    // After a CANCEL or a dropped request with nothing running, the service stops here.
    stopIfIdle();
    return START_NOT_STICKY;
  }

  private void stopIfIdle()
  {
    if (running.isEmpty()) {
      stopSelf(lastStartId);
    }
  }

  /** Broadcasts from the main thread; a finishing download is forgotten first. */
  private void post(final Intent broadcast, final Download finished)
  {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Category and package are set for every result, so receivers need CATEGORY_DEFAULT in
        // their filter, and only this app gets the broadcasts.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
        // The entry stays in running until its final broadcast is sent, so a request for the same
        // uri that arrives in the meantime is dropped instead of started twice.
        if (finished != null) {
          running.remove(finished.fromUri);
          stopIfIdle();
        }
      }
    });
  }

  private final class Download implements Runnable
  {
    final String fromUri;
    final String toPath;
    final String accept;
    final boolean autoplay;
    final boolean overwrite;
    final ArrayList<String> refused;
    /**
     * The main thread sets this on CANCEL and the worker polls it between reads; volatile makes
     * the change visible across the threads.
     */
    volatile boolean cancelled;

    Download(String fromUri, Intent intent)
    {
      this.fromUri = fromUri;
      this.toPath = intent.getStringExtra(EXTRA + "TO_PATH");
      this.accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
      this.autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
      this.overwrite = intent.getBooleanExtra(EXTRA + "OVERWRITE", false);
      // This is null when the extra is absent, and then no content type is refused.
      this.refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
    }

    private Intent result(String what)
    {
      return new Intent(BROADCAST + what).putExtra(EXTRA + "FROM_URI", fromUri);
    }

    @Override
    public void run()
    {
      File target = new File(toPath);
      // For example, without OVERWRITE an existing target skips the network and reports DOWNLOADED
      // with no DOWNLOADING before it.
      if (!overwrite && target.exists()) {
        post(downloaded(), this);
        return;
      }
      // DOWNLOADING is posted without a finished download, so the entry stays in running.
      post(result("DOWNLOADING").putExtra(EXTRA + "TO_PATH", toPath), null);
      File part = new File(toPath + ".part");
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(fromUri).openConnection();
        // The timeouts are 15 s to connect and 30 s per read; a timeout throws and ends as ERROR
        // unless the download was cancelled.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (accept != null) {
          connection.setRequestProperty("Accept", accept);
        }
        int code = connection.getResponseCode();
        // For example, 206 passes because 206/100 is 2, while 304 or 404 end as ERROR.
        if (code / 100 != 2) {
          throw new IOException("HTTP " + code);
        }
        String type = connection.getContentType();
        // Only the media type is compared, so "Audio/MPEG; charset=x" becomes "audio/mpeg".
        // Locale.US keeps the lowercasing the same on every device. A missing header becomes "".
        type = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
        if (refused != null && refused.contains(type)) {
          throw new IOException("Unacceptable content type " + type);
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part);
        try {
          byte[] buffer = new byte[8192];
          int n;
          // cancelled is tested before each read, so a cancel takes effect once the current read
          // returns.
          while (!cancelled && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
          }
        } finally {
          out.close();
          in.close();
        }
        if (cancelled) {
          part.delete();
          post(result("CANCELLED"), this);
        } else if (part.renameTo(target)) {
          // This runs only after the rename succeeded, so TO_PATH, and with OVERWRITE the replaced
          // old file, changes in one step. A failed rename becomes ERROR through the catch below.
          post(downloaded(), this);
        } else {
          throw new IOException("Cannot write " + toPath);
        }
      } catch (Exception e) {
        // Every failure deletes the partial file, and a failure after a cancel is still reported
        // as CANCELLED.
        part.delete();
        // Some exceptions have no message, so the exception's own string stands in for it.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        post(cancelled ? result("CANCELLED")
          : result("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message), this);
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    private Intent downloaded()
    {
      return result("DOWNLOADED").putExtra(EXTRA + "TO_PATH", toPath)
        .putExtra(EXTRA + "AUTOPLAY", autoplay);
    }
  }
}
