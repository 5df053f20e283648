/*
 * Asks a camera to switch to a given capture mode and tells a listener whether it worked. execute
 * assembles a VapixClient from the camera's accepted address and port, the common request timeout
 * and the constructor's credentials. It then hands updateCaptureMode the target mode together with
 * a success handler and a failure handler, but no response processors. The success callback echoes
 * targetCaptureMode back instead of a value confirmed by the camera, and failure carries no
 * details. With a null listener the request still goes out, but nothing is reported.
 */
package com.dortedex.wit.vapix;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VapixCaptureModeUpdater {

    public interface UpdateCaptureModeListener {
        void onCaptureModeUpdated(String newCaptureMode);
        void onCaptureModeUpdateFailed();
    }

    private DiscoveredCamera camera;
    private String userName;
    private String password;
    private TaskCancellation cancellation;
    private UpdateCaptureModeListener listener;
    /**
     * Volatile so the value set in the constructor is seen by whatever thread runs the success
     * handler.
     */
    private volatile String targetCaptureMode;

    public VapixCaptureModeUpdater(DiscoveredCamera camera, String userName, String password,
                                   TaskCancellation cancellation,
                                   UpdateCaptureModeListener listener,
                                   String targetCaptureMode) {
        this.camera = camera;
        this.userName = userName;
        this.password = password;
        this.cancellation = cancellation;
        this.listener = listener;
        this.targetCaptureMode = targetCaptureMode;
    }

    public void execute() {
        VapixResponseHandler<Void> uiSuccessHandler = new VapixResponseHandler<Void>() {

            @Override
            public void handleResponse(Void response) throws Exception {
                if (listener != null) {
                    listener.onCaptureModeUpdated(targetCaptureMode);
                }
            }
        };

        VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {

            @Override
            public void handleFailure(int statusCode, Void response) {
                if (listener != null) {
                    listener.onCaptureModeUpdateFailed();
                }
            }
        };

        VapixClient vapixClient =
                new VapixClient(camera.getAcceptedAddress(), camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT,
                                new UsernamePasswordCredentials(userName, password));
        // The success handler takes Void, so nothing from the response body is used and the first
        // two handler slots stay null.
        vapixClient.updateCaptureMode(null,
                                      null,
                                      uiSuccessHandler,
                                      uiFailureHandler,
                                      cancellation,
                                      targetCaptureMode);
    }
}
