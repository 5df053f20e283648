package com.dortedex.lib.async;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * AsyncTask for making abort of HttpRequestBase on a background thread
 */
public class AbortHttpTask extends AsyncTask<Void, Void, Void> {

	private HttpRequestBase httpGet;

	public AbortHttpTask(HttpRequestBase httpGet) {
		super();
		this.httpGet = httpGet;
	}

	/**
	 * Runs off the UI thread, since aborting an HTTP request may block on closing its connection.
	 * A null request does nothing.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		if (httpGet != null) {
			httpGet.abort();
		}
		return null;
	}
}
