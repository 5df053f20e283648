package com.dortedex.wit.vapix;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * A class that updates the password of the camera.
 * Use {@link UpdatePasswordListener} to be notified of the result.
 */
public class VapixPasswordUpdater {
    private DiscoveredCamera camera;
    private String userName;
    private String currentPassword;
    private String newPassword;
    private TaskCancellation cancellation;

    private UpdatePasswordListener listener;

    /**
     * Callback contract for execute(): on a call that reaches a handler, exactly one of these two
     * methods runs.
     */
    public interface UpdatePasswordListener {
        void onPasswordUpdated();
        void onPasswordUpdateFailed();
    }

    /**
     * @param camera The camera to update.
     * @param userName The username for the camera.
     * @param currentPassword The current password for the camera.
     * @param newPassword The new password for the camera.
     * @param cancellation Task cancellation.
     * @param listener The listener for result notification.
     */
    public VapixPasswordUpdater(DiscoveredCamera camera, String userName, String currentPassword, String newPassword, TaskCancellation cancellation, UpdatePasswordListener listener) {
        this.camera = camera;
        this.userName = userName;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.cancellation = cancellation;
        this.listener = listener;
    }

    public void execute() {
        VapixResponseHandler<Void> uiSuccessHandler = new VapixResponseHandler<Void>() {
            @Override
            public void handleResponse(Void response) throws Exception {
                // The listener may be null; the update is still sent and its outcome is not
                // reported.
                if (listener != null) {
                    listener.onPasswordUpdated();
                }
            }
        };

        VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {
            @Override
            public void handleFailure(int responseCode, Void response) {
                // The response code is dropped, so a rejected current password and any other
                // failure look the same to the listener.
                if (listener != null) {
                    listener.onPasswordUpdateFailed();
                }
            }
        };

        // The client logs in with the current password; the new one only travels as the payload of
        // updatePassword, so passing them the other way round would fail to log in.
        VapixClient vapixClient = new VapixClient(camera.getAcceptedAddress(), camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT, new UsernamePasswordCredentials(userName, currentPassword));
        // After success, any later client for this camera must use newPassword, as this updater
        // does not keep it.
        vapixClient.updatePassword(null, null, uiSuccessHandler, uiFailureHandler, cancellation, newPassword);
    }

}
