/*
 * Downloads the list of capture modes a camera offers and delivers it to a listener. execute gives
 * the VapixClient three handlers. backgroundHandler parses the response stream with
 * VapixCaptureModesParser and keeps the list in the captureModes field, uiSuccessHandler passes
 * that stored list to the listener, and uiFailureHandler reports a failure without details. The
 * field is the only link between the parsing step and the success callback. Parsing happens only
 * when a listener is set, so without one the response is never read.
 */
package com.dortedex.wit.vapix;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.objects.CaptureMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VapixCaptureModesFetcher {

    public interface FetchCaptureModesListener {
        void onCaptureModesFetched(List<CaptureMode> captureModes);
        void onFetchCaptureModesFailed();
    }

    private DiscoveredCamera camera;
    private String userName;
    private String password;
    private TaskCancellation cancellation;
    private FetchCaptureModesListener listener;
    /**
     * Holds the latest parse result and is null before any parse.
     */
    private List<CaptureMode> captureModes;

    public VapixCaptureModesFetcher(DiscoveredCamera camera, String userName, String password,
                                TaskCancellation cancellation, FetchCaptureModesListener
                                listener) {
        this.camera = camera;
        this.userName = userName;
        this.password = password;
        this.cancellation = cancellation;
        this.listener = listener;
    }

    public void execute() {
        VapixResponseHandler<InputStream> backgroundHandler =
                new VapixResponseHandler<InputStream>() {

            @Override
            public void handleResponse(InputStream response) throws Exception {
                if (listener != null) {
                    VapixCaptureModesParser parser =
                            new VapixCaptureModesParser();
                    captureModes = parser.parse(response);
                    // Rejects the result by throwing an IOException from the handler when it is
                    // null or has no usable entries. The parser returns null when StreamUtils
                    // gives no string.
                    if (captureModes == null || captureModes.size() == 0) {
                        throw new IOException("The list of capture modes shouldn't be empty.");
                    }
                }
            }
        };

        VapixResponseHandler<Void> uiSuccessHandler = new VapixResponseHandler<Void>() {

            @Override
            public void handleResponse(Void response) throws Exception {
                if (listener != null) {
                    listener.onCaptureModesFetched(captureModes);
                }
            }
        };

        VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {

            @Override
            public void handleFailure(int statusCode, Void response) {
                if (listener != null) {
                    listener.onFetchCaptureModesFailed();
                }
            }
        };

        VapixClient vapixClient =
                new VapixClient(camera.getAcceptedAddress(), camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT,
                                new UsernamePasswordCredentials(userName, password));
        vapixClient.fetchCaptureModes(backgroundHandler,
                                      null,
                                      uiSuccessHandler,
                                      uiFailureHandler,
                                      cancellation);
    }
}
