/*
 * Lets a client bound in the same process reach the service object directly through the returned
 * binder.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.os.Binder;

/** Binder for a service bound in the same process: it hands the client the service itself. */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service s) {
		this.service = s;
	}

	public Service getService() {
		return service;
	}
}
