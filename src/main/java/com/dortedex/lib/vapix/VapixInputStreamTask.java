/*
 * Runs one authenticated HTTP GET on a background thread and splits its handling in two: the
 * response body stream goes to a background handler while still on the worker thread, and only the
 * resulting status code reaches the UI-thread handlers in onPostExecute. A TaskCancellation is
 * subscribed in onPreExecute and unsubscribed in onPostExecute. When it fires, the listener
 * cancels the AsyncTask and aborts the in-flight request through the shared httpGet field.
 * doInBackground returns 200, the server's other status, or a VapixConstants code for cancellation
 * or for any exception, and onPostExecute routes on that integer.
 */
package com.dortedex.lib.vapix;

import android.os.AsyncTask;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VapixInputStreamTask extends AsyncTask<String, Void, Integer> {

    /**
     * Receives the raw body stream on the worker thread after a 200 and is its only reader, so it
     * must consume the stream inside handleResponse.
     */
    private VapixResponseHandler<InputStream> backgroundHandler;
    /**
     * Called on the worker thread with the failing HTTP status, or the general network error code,
     * and the requested URL. May be null, which is what the shorter constructor passes.
     */
    private VapixFailureHandler<String> backgroundFailureHandler;

    /**
     * Called on the UI thread after a 200 with no data, so anything produced from the body has to
     * be handed over by the background handler.
     */
    private VapixResponseHandler<Void> uiHandler;
    private VapixFailureHandler<Void> uiFailureHandler;

    private final UsernamePasswordCredentials credentials;
    private String address;
    private int port;
    private TaskCancellation cancellation;
    /**
     * Assigned on the worker thread in doInBackground and read by cancelListener, so abort can
     * reach a request that is still running. Null until the request is built.
     */
    private HttpGet httpGet;

    /**
     * Milliseconds, used as both the connect timeout and the socket read timeout.
     */
    private int timeout;

    /**
     * cancel(true) interrupts the worker and makes AsyncTask call onCancelled instead of
     * onPostExecute. abort() unblocks a request waiting on network I/O, so execute throws into the
     * catch block.
     */
    private TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {

        @Override
        public void onCancel() {
            Log.d("onCancel()");
            cancel(true);
            // If cancellation fires before the request exists, there is nothing to abort. The
            // cancellation.isCancelled() check after execute covers a request started afterwards.
            if (null != httpGet) {
                httpGet.abort();
            } else
                Log.d("httpGet == null");
        }
    };

    public VapixInputStreamTask(VapixResponseHandler<InputStream> backgroundHandler,
            VapixFailureHandler<String> backgroundFailureHandler,
            VapixResponseHandler<Void> uiHandler,
            VapixFailureHandler<Void> uiFailureHandler, String address,
            int port, int timeout,
            UsernamePasswordCredentials credentials, TaskCancellation cancellation) {

        this.backgroundHandler = backgroundHandler;
        this.backgroundFailureHandler = backgroundFailureHandler;
        this.uiHandler = uiHandler;
        this.uiFailureHandler = uiFailureHandler;

        this.address = address;
        this.port = port;
        this.credentials = credentials;
        this.cancellation = cancellation;
        this.timeout = timeout;
    }

    /**
     * Same as the main constructor without a background failure handler, so background failures
     * are only logged while the status still reaches uiFailureHandler.
     */
    public VapixInputStreamTask(VapixResponseHandler<InputStream> backgroundHandler,
            VapixResponseHandler<Void> uiHandler,
            VapixFailureHandler<Void> uiFailureHandler, String address,
            int port, int timeout,
            UsernamePasswordCredentials credentials, TaskCancellation cancellation) {
        this(backgroundHandler, null, uiHandler, uiFailureHandler, address, port, timeout,
                credentials, cancellation);
    }

    @Override
    protected void onPreExecute() {
        // Registered on the UI thread before the worker starts, so a cancellation during the
        // request can abort it.
        cancellation.addListener(cancelListener);
    }

    @Override
    protected Integer doInBackground(String... url) {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        // Credentials are registered both for the configured host and port and for localhost on
        // port 1235, so the same user and password answer a challenge from either.
        AuthScope authScope = new AuthScope(address, port);
        AuthScope localAuthScope = new AuthScope("localhost", 1235);
        ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authScope, credentials);
        ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(localAuthScope, credentials);

        int statusCode;

        try {
            // Only the first URL argument is used; any further arguments are ignored.
            httpGet = new HttpGet(url[0]);
            httpGet.addHeader("Axis-Orig-Sw", "true");
            HttpParams params = httpGet.getParams();
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            HttpEntity entity = response.getEntity();

            // Checked after execute returns because cancellation can arrive mid-request. The
            // response is then reported as cancelled instead of being handled.
            if (cancellation.isCancelled()) {
                Log.d("cancelled");
                statusCode = VapixConstants.HTTP_TASK_CANCELLED;
            } else if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                if (backgroundHandler != null) {
                    // Exceptions thrown by the background handler fall into the catch below and
                    // become the general network error code.
                    backgroundHandler.handleResponse(entity.getContent());
                }
                statusCode = HttpStatus.SC_OK;
            } else {
                if (backgroundFailureHandler != null) {
                    backgroundFailureHandler.handleFailure(statusLine.getStatusCode(), url[0]);
                }
                // Closing the unread content releases the connection for non-200 responses; a
                // response without a body has none.
                if (entity != null) {
                    entity.getContent().close();
                }
                // Any other status, for example 401 or 404, is returned as-is and later goes to
                // uiFailureHandler.
                statusCode = statusLine.getStatusCode();
            }
        } catch (Exception e) {
            // Covers aborts, timeouts and failures inside either background handler alike.
            Log.e("Exception: " + e.getMessage());
            if (null != backgroundFailureHandler) {
                backgroundFailureHandler.handleFailure(VapixConstants.GENERAL_NETWORK_ERROR_CODE, url[0]);
            }
            statusCode = VapixConstants.GENERAL_NETWORK_ERROR_CODE;
        }

        return statusCode;
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        // Unsubscribes first, so a later cancellation does not touch a finished task.
        cancellation.removeListener(cancelListener);

        // A cancelled result reaches neither UI handler.
        if (VapixConstants.HTTP_TASK_CANCELLED != statusCode) { // cancelled
            if (HttpStatus.SC_OK == statusCode) {
                if (null != uiHandler) {
                    try {
                        // The UI handler receives null. Its exceptions are logged and swallowed so
                        // they do not propagate on the UI thread.
                        uiHandler.handleResponse(null);
                    } catch (Exception e) {
                        Log.e("Exception: " + e.getMessage());
                    }
                }
            } else {
                if (uiFailureHandler != null) {
                    // The code is either an HTTP status or the general network error constant; no
                    // payload is passed.
                    uiFailureHandler.handleFailure(statusCode, null);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel(true) and only logs.
        Log.d("onCancelled()");
    }
}
