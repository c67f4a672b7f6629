package com.BriteVio.apps;

import android.os.AsyncTask;

/** A background job of the activity; none is started yet, the activity only cancels it in onStop. */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {
}
