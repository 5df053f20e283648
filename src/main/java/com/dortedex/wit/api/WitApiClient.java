/*
 * Builds request URLs for two GET endpoints on a fixed host and port and hands each to a new
 * WitApiTask. Both methods return at once; the body or a failure status arrives later through the
 * handlers.
 */
package com.dortedex.wit.api;

import android.os.AsyncTask;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.async.TaskResponseHandler;

import java.util.Locale;

public class WitApiClient {

	private static final String PROTOCOL = "http";
	private static final String API_SUB_URL = "api";
	private static final String VERSION_SUB_URL = "v1.0";
	private static final String CAMERAS_SUB_URL = "cameras";
	private static final String STATUS_SUB_URL = "status";

	public WitApiClient() {

	}

	public void fetchDevices(TaskResponseHandler<String> responseHandler,
			TaskResponseHandler<Integer> failureHandler,
			TaskCancellation cancellation) {

		String fetchDevicesRequest = String.format(Locale.US, "%s://%s:%d/%s/%s/%s",
				PROTOCOL, "gateway.example", 80,
				API_SUB_URL, VERSION_SUB_URL, CAMERAS_SUB_URL);

		// THREAD_POOL_EXECUTOR lets requests run in parallel instead of queuing on AsyncTask's
		// serial default. A new task is needed each time because an AsyncTask can execute only
		// once.
		new WitApiTask(responseHandler, failureHandler, cancellation)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						fetchDevicesRequest);
	}

	public void fetchStatus(TaskResponseHandler<String> responseHandler,
			TaskResponseHandler<Integer> failureHandler,
			TaskCancellation cancellation) {

		String fetchStatusRequest = String.format(Locale.US, "%s://%s:%d/%s/%s/%s",
				PROTOCOL, "gateway.example", 80,
				API_SUB_URL, VERSION_SUB_URL, STATUS_SUB_URL);

		new WitApiTask(responseHandler, failureHandler, cancellation)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						fetchStatusRequest);
	}
}
