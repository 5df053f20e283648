/*
 * Fetches a URL with an authenticated HTTP GET on a background thread and delivers the body as a
 * String to one handler on the UI thread. Status 401 is turned into a marker string from
 * VapixConstants, and so is 404 when enabled. Every other failure, and cancellation, leaves the
 * result null. A TaskCancellation listener registered in onPreExecute cancels the task and aborts
 * the request through the shared httpGet field, and onPostExecute removes it.
 */
package com.dortedex.lib.vapix;

import android.os.AsyncTask;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class VapixTextTask extends AsyncTask<String, Void, String> {

    /**
     * When false, a 404 is treated like any other error status and yields null.
     */
    private boolean shouldHandleStatusNotFound;
    private VapixResponseHandler<String> responseHandler;
    private String address;
    private int port;
    private int timeout;
    private UsernamePasswordCredentials credentials;
    private TaskCancellation cancellation;
    /**
     * Assigned on the worker thread and read by cancelListener so a running request can be
     * aborted; null until doInBackground builds it.
     */
    private HttpGet httpGet;
    /**
     * Value returned by doInBackground. It stays null unless a 200, a 401 or a handled 404 sets
     * it.
     */
    private String response;

    /**
     * cancel(true) stops onPostExecute from running, and abort() unblocks a request waiting on I/O
     * so execute throws.
     */
    private TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {

        @Override
        public void onCancel() {
            Log.d("onCancel()");
            cancel(true);
            if (null != httpGet) {
                httpGet.abort();
            } else
                Log.d("httpGet == null");
        }
    };

    public VapixTextTask(VapixResponseHandler<String> inHandler,
            String address,
            int port, int timeout, boolean shouldHandleStatusNotFound,
            UsernamePasswordCredentials credentials, TaskCancellation cancellation) {
        responseHandler = inHandler;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.credentials = credentials;
        this.cancellation = cancellation;
        this.shouldHandleStatusNotFound = shouldHandleStatusNotFound;
    }

    @Override
    protected void onPreExecute() {
        cancellation.addListener(cancelListener);
    }

    @Override
    protected String doInBackground(String... url) {

        // The same value in milliseconds serves as both connect and socket read timeout.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        AuthScope authScope = new AuthScope(address, port);
        // The credentials are also registered for localhost on port 1235, so a challenge from
        // either host is answered with the same user and password.
        AuthScope localAuthScope = new AuthScope("localhost", 1235);
        ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authScope, credentials);
        ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(localAuthScope, credentials);

        try {
            // Only the first URL argument is used.
            httpGet = new HttpGet(url[0]);
            HttpParams params = httpGet.getParams();
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            // This local shadows the response field, which is why results below are stored through
            // this.response.
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            HttpEntity entity = response.getEntity();

            // This return still passes through the finally block, which shuts down the connection
            // manager.
            if (cancellation.isCancelled()) {
                Log.d("cancelled");
                return null;
            }

            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                // Reads the whole body into a String, using the charset the entity declares.
                this.response = EntityUtils.toString(entity);
            } else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                Log.d("Connection to " + address + " was unauthorized.");
                this.response = VapixConstants.HTTP_UNAUTHORIZED;
            } else if (shouldHandleStatusNotFound &&
                    statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                Log.d(address + " was not found.");
                this.response = VapixConstants.HTTP_NOT_FOUND;
            } else {
                // Releases the connection before throwing. The reason phrase becomes the exception
                // message, logged by the IOException catch, and the result stays null.
                entity.getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (UnknownHostException e) {
            // Each failure is only logged, so the handler learns of it solely through a null
            // result.
            Log.e("UnknownHostException: " + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException: " + e.getMessage());
        } catch (ConnectTimeoutException e) {
            Log.e("ConnectTimeoutException: " + e.getMessage());
        } catch (SocketTimeoutException e) {
            // Socket timeouts are logged with the whole exception rather than just its message.
            Log.exception(e);
        } catch (IOException e) {
            Log.e("IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
        } finally {
            // Runs on every path, including the early cancelled return, so each call's client
            // releases its connections.
            httpClient.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Unsubscribes before handing over, so a later cancellation does not touch a finished
        // task.
        cancellation.removeListener(cancelListener);

        try {
            // The handler is called even when result is null, so it must treat null as failure or
            // cancellation.
            responseHandler.handleResponse(result);
        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel(true) and only logs.
        Log.d("onCancelled()");
    }
}
