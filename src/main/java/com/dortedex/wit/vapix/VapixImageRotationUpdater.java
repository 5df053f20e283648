/*
 * Rotates a camera video source to the next angle in the camera's supported list and reports the
 * new angle. execute first computes targetAngle with getNextRotationAngle. It then sends
 * updateImageRotationAngle for the source's number, through a VapixClient built from the camera's
 * address and port, the shared timeout and the constructor's credentials. The success handler
 * reports the targetAngle set here, so each execute call moves one step through the list. Failure
 * is reported without details, and with a null listener the request runs unreported.
 */
package com.dortedex.wit.vapix;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VapixImageRotationUpdater {

    public interface UpdateImageRotationListener {
        void onImageRotationUpdated(int newAngle);
        void onImageRotationUpdateFailed();
    }

    private DiscoveredCamera camera;
    private VideoSource videoSource;
    private String userName;
    private String password;
    private TaskCancellation cancellation;
    private UpdateImageRotationListener listener;
    /**
     * Volatile because execute sets it and the success handler reads it later, possibly on another
     * thread.
     */
    private volatile int targetAngle;

    public VapixImageRotationUpdater(DiscoveredCamera camera, VideoSource videoSource,
                                     String userName, String password,
                                     TaskCancellation cancellation,
                                     UpdateImageRotationListener listener) {
        this.camera = camera;
        this.videoSource = videoSource;
        this.userName = userName;
        this.password = password;
        this.cancellation = cancellation;
        this.listener = listener;
    }

    public void execute() {
        VapixResponseHandler<Void> uiSuccessHandler = new VapixResponseHandler<Void>() {

            @Override
            public void handleResponse(Void response) throws Exception {
                if (listener != null) {
                    listener.onImageRotationUpdated(targetAngle);
                }
            }
        };

        VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {

            @Override
            public void handleFailure(int statusCode, Void response) {
                if (listener != null) {
                    listener.onImageRotationUpdateFailed();
                }
            }
        };

        VapixClient vapixClient =
                new VapixClient(camera.getAcceptedAddress(), camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT,
                                new UsernamePasswordCredentials(userName, password));
        // Computed before the request is sent, so the success handler reports the angle that was
        // actually sent.
        targetAngle = getNextRotationAngle();
        vapixClient.updateImageRotationAngle(null,
                                             null,
                                             uiSuccessHandler,
                                             uiFailureHandler,
                                             cancellation,
                                             videoSource.getVideoSourceNumber(),
                                             targetAngle);
    }

    /**
     * Steps cyclically through camera.getRotationAngles(). With [0, 90, 180, 270], a current angle
     * of 90 gives 180 and 270 wraps to 0. A current angle not in the list gives 0, and so does any
     * angle when the list is empty.
     */
    private int getNextRotationAngle() {
        int indexOfCurrentAngle =
                camera.getRotationAngles().indexOf(videoSource.getCurrentRotationAngle());
        int nextAngle = 0;

        if (indexOfCurrentAngle >= 0) {
            indexOfCurrentAngle++;
            indexOfCurrentAngle %= camera.getRotationAngles().size();
            nextAngle = camera.getRotationAngles().get(indexOfCurrentAngle);
        }

        return nextAngle;
    }
}
