/*
 * Deletes cache files off the main thread and reports a single combined result.
 */
package com.BriteVio.apps;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files in the background, then hands the outcome (true when none of them is
 * left) to its DeleteCallback on the main thread.
 */
public class DeleteTask extends AsyncTask<String, Void, Boolean>
{
  private final DeleteCallback callback;

  public DeleteTask(DeleteCallback callback)
  {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... paths)
  {
    boolean deleted = true;
    for (String path : paths) {
      File file = new File(path);
      // A file that is already gone counts as deleted: delete() returns false for it, but exists()
      // is false as well.
      if (!file.delete() && file.exists()) {
        deleted = false;
      }
    }
    // With no paths given, the result is true.
    return deleted;
  }

  @Override
  protected void onPostExecute(Boolean deleted)
  {
    callback.onDeleted(deleted);
  }
}
