package com.dortedex.wit.vapix;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * A class that updates the focus value of the camera.
 * Use {@link UpdateOpticsSetupFocusListener} to be notified of the result.
 */
public class VapixOpticsSetupFocusUpdater {
    private DiscoveredCamera camera;
    private String userName;
    private String password;
    private TaskCancellation cancellation;

    private UpdateOpticsSetupFocusListener listener;

    /**
     * Callback contract for execute(): on a call that reaches a handler, exactly one of these two
     * methods runs.
     */
    public interface UpdateOpticsSetupFocusListener {
        void onOpticsSetupFocusUpdated();
        void onOpticsSetupFocusUpdateFailed();
    }

    /**
     * @param camera The camera to update.
     * @param userName The username for the camera.
     * @param password The password for the camera.
     * @param cancellation Task cancellation.
     * @param listener The listener for result notification.
     */
    public VapixOpticsSetupFocusUpdater(DiscoveredCamera camera, String userName, String password, TaskCancellation cancellation, UpdateOpticsSetupFocusListener listener) {
        this.camera = camera;
        this.userName = userName;
        this.password = password;
        this.cancellation = cancellation;
        this.listener = listener;
    }

    /**
     * Builds a fresh client on each call, so execute() can be called again and each call sends its
     * own request.
     */
    public void execute() {
        VapixResponseHandler<Void> uiSuccessHandler = new VapixResponseHandler<Void>() {
            @Override
            public void handleResponse(Void response) throws Exception {
                // The listener may be null; the request is still sent and its result is dropped.
                if (listener != null) {
                    listener.onOpticsSetupFocusUpdated();
                }
            }
        };

        VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {
            @Override
            public void handleFailure(int responseCode, Void response) {
                // The response code is not passed on, so the listener cannot tell one failure
                // cause from another.
                if (listener != null) {
                    listener.onOpticsSetupFocusUpdateFailed();
                }
            }
        };

        // The VAPIX_REQUEST_TIMEOUT value goes into the client's third argument, and the camera's
        // accepted address and port are read at this moment, not at construction.
        VapixClient vapixClient = new VapixClient(camera.getAcceptedAddress(), camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT, new UsernamePasswordCredentials(userName, password));
        // Both handlers are passed with the shared cancellation token, so cancelling that token
        // may stop either callback from firing.
        vapixClient.setOpticsSetupFocus(null, null, uiSuccessHandler, uiFailureHandler, cancellation);
    }

}
