package com.BriteVio.apps;

import android.os.AsyncTask;

/** A background playlist job of the activity; the activity only declares a field of this type. */
public abstract class PlaylistTask extends AsyncTask<Void, Void, Void> {
}
