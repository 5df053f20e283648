/*
 * Performs one HTTP GET on a background thread and reports back on the main thread: the body goes
 * to the response handler on status 200, otherwise the status code goes to the failure handler. A
 * shared cancellation object can stop the task and abort the request in flight, after which
 * neither handler is called.
 */
package com.dortedex.wit.api;

import android.os.AsyncTask;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.async.TaskResponseHandler;
import com.dortedex.lib.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WitApiTask extends AsyncTask<String, Void, String> {

	private static final int HTTP_RESPONSE_TIMEOUT = 15000;

	private TaskResponseHandler<String> responseHandler;
	private TaskResponseHandler<Integer> failureHandler;
	private TaskCancellation cancellation;
	private HttpGet httpGet;

	/**
	 * Written in the background and read in onPostExecute; it stays 0 when no response arrives,
	 * for example on a timeout, so the failure handler then receives 0.
	 */
	private volatile int statusCode;

	public WitApiTask(TaskResponseHandler<String> responseHandler,
			TaskResponseHandler<Integer> failureHandler,
			TaskCancellation cancellation) {
		this.responseHandler = responseHandler;
		this.failureHandler = failureHandler;
		this.cancellation = cancellation;
	}

	@Override
	protected void onPreExecute() {
		// Registered on the main thread before doInBackground starts, so a cancel during the
		// request reaches this task.
		cancellation.addListener(cancelListener);
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		HttpResponse httpResponse = null;

		HttpParams httpParameters = new BasicHttpParams();
		// 15000 ms applies both to connecting and to each wait for data, so a silent server fails
		// after about 15 seconds per phase.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				HTTP_RESPONSE_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, HTTP_RESPONSE_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpEntity resEntity = null;
		StatusLine statusLine = null;
		try {

			httpGet = new HttpGet(params[0]);
			httpResponse = client.execute(httpGet);

			statusLine = httpResponse.getStatusLine();
			resEntity = httpResponse.getEntity();

			statusCode = statusLine.getStatusCode();

			// A 404 leaves response null and the body unread; onPostExecute then passes 404 to the
			// failure handler.
			if (statusCode == 200) {
				if (!cancellation.isCancelled()) {
					response = EntityUtils.toString(resEntity);
				}
			}
		} catch (UnknownHostException e) {
			Log.e("UnknownHostException: " + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("ClientProtocolException: " + e.getMessage());
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException: " + e.getMessage());
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("IOException: " + e.getMessage());
		} catch (Exception e) {
			// Every failure is only logged; the null return sends onPostExecute to the failure
			// branch.
			Log.e("Exception: " + e.getMessage());
		} finally {
			try {
				if (resEntity != null) {
					if (resEntity.getContent() != null) {
						resEntity.getContent().close();
					}
				}
			} catch (Exception ignore) {
			}
			// Each task creates its own client, so its connection manager is shut down here on
			// every path.
			client.getConnectionManager().shutdown();
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// After cancel(true) AsyncTask calls onCancelled instead of this method; this check also
		// covers the cancellation flag being set without the task itself being cancelled.
		if (!cancellation.isCancelled()) {
			if (statusCode == 200 && result != null) {
				try {
					// Handler exceptions are logged so they do not propagate on the main thread.
					responseHandler.handleResponse(result);
				} catch (Exception e) {
					Log.e("Exception: " + e);
				}
			} else {
				try {
					failureHandler.handleResponse(statusCode);
				} catch (Exception e) {
					Log.e("Exception: " + e);
				}
			}
		}
	}

	private TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {
		@Override
		public void onCancel() {
			Log.d("onCancel()");
			// cancel(true) interrupts the worker thread and abort breaks the blocking execute
			// call; httpGet is still null if the cancel comes before doInBackground creates it.
			cancel(true);
			if (httpGet != null) {
				httpGet.abort();
			}
		}
	};
}
