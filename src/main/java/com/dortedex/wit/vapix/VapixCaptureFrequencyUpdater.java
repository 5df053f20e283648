/*
 * Sends one request asking a camera to set its capture frequency and reports the outcome to a
 * listener. execute builds a VapixClient from the camera's accepted address and port, the shared
 * request timeout and the user name and password given to the constructor. It then calls
 * updateCaptureFrequency with only a success handler and a failure handler. On success the
 * listener receives the value that was requested, not one read back from the camera, and on
 * failure it learns only that the update failed. With a null listener the request still runs but
 * its result is dropped.
 */
package com.dortedex.wit.vapix;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VapixCaptureFrequencyUpdater {

    public interface UpdateCaptureFrequencyListener {
        void onCaptureFrequencyUpdated(String newCaptureFrequency);
        void onCaptureFrequencyUpdateFailed();
    }

    private DiscoveredCamera camera;
    private String userName;
    private String password;
    private TaskCancellation cancellation;
    private UpdateCaptureFrequencyListener listener;
    /**
     * Volatile so the handler sees the value whichever thread it runs on. This requested value is
     * also what the success callback reports.
     */
    private volatile String targetCaptureFrequency;

    public VapixCaptureFrequencyUpdater(DiscoveredCamera camera, String userName, String password,
                                    TaskCancellation cancellation,
                                    UpdateCaptureFrequencyListener listener,
                                    String targetCaptureFrequency) {
        this.camera = camera;
        this.userName = userName;
        this.password = password;
        this.cancellation = cancellation;
        this.listener = listener;
        this.targetCaptureFrequency = targetCaptureFrequency;
    }

    public void execute() {
        VapixResponseHandler<Void> uiSuccessHandler = new VapixResponseHandler<Void>() {

            @Override
            public void handleResponse(Void response) throws Exception {
                if (listener != null) {
                    listener.onCaptureFrequencyUpdated(targetCaptureFrequency);
                }
            }
        };

        VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {

            @Override
            public void handleFailure(int statusCode, Void response) {
                if (listener != null) {
                    listener.onCaptureFrequencyUpdateFailed();
                }
            }
        };

        VapixClient vapixClient =
                new VapixClient(camera.getAcceptedAddress(), camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT,
                                new UsernamePasswordCredentials(userName, password));
        vapixClient.updateCaptureFrequency(null,
                                           null,
                                           uiSuccessHandler,
                                           uiFailureHandler,
                                           cancellation,
                                           targetCaptureFrequency);
    }
}
