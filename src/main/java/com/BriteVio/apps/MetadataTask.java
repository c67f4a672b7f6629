/*
 * Lets a caller cancel a running lookup without knowing its concrete task class.
 */
package com.BriteVio.apps;

/**
 * A running track info lookup, as the activity keeps it so it can cancel it; AsyncTask's cancel
 * implements it.
 */
interface MetadataTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
