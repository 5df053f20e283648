package com.dortedex.lib.vapix;

import android.os.AsyncTask;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.lib.vapix.xml.recording.list1.Recording;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VapixClient {
	private String address;
	private int port;
	private int timeout;
	private UsernamePasswordCredentials credentials;
    private UrlModifier urlModifier;
    private boolean shouldHandleStatusNotFound;

    /**
     * @param address The address at which the client should connect
     * @param port The port at which the client should connect
     * @param credentials The credentials to use when connecting.
     */
    public VapixClient(String address, int port, UsernamePasswordCredentials credentials) {
        this(address, port, credentials, null);
    }

    /**
     * @param address The address at which the client should connect
     * @param port The port at which the client should connect
     * @param timeout The connection timeout.
     * @param credentials The credentials to use when connecting.
     */
    public VapixClient(String address, int port, int timeout, UsernamePasswordCredentials credentials) {
        this(address, port, timeout, false, credentials, null);
    }

    /**
     * @param address The address at which the client should connect
     * @param port The port at which the client should connect
     * @param timeout The connection timeout.
     * @param handleStatus When this is {@code true} the status code is handled and the
     *                        error handler may override the success handler
     * @param credentials The credentials to use when connecting.
     */
    public VapixClient(String address, int port, int timeout, boolean handleStatus, UsernamePasswordCredentials credentials) {
        this(address, port, timeout, handleStatus, credentials, null);
    }

	/**
	 * @param address The address at which the client should connect
	 * @param port The port at which the client should connect
	 * @param credentials The credentials to use when connecting.
     * @param urlModifier An optional UrlModifier for fixing URLs.
	 */
	public VapixClient(
            String address, int port, UsernamePasswordCredentials credentials,
            UrlModifier urlModifier
    ) {
		this(address, port, VapixConstants.HTTP_RESPONSE_TIMEOUT, false, credentials, urlModifier);
	}

    /**
     * @param address The address at which the client should connect
     * @param port The port at which the client should connect
     * @param timeout The connection timeout.
     * @param handleStatus When this is {@code true} the status code is handled and the
     *                        error handler may override the success handler
     * @param credentials The credentials to use when connecting.
     * @param urlModifier An optional UrlModifier for fixing URLs.
     */
    public VapixClient(
            String address, int port, int timeout, boolean handleStatus, UsernamePasswordCredentials credentials,
            UrlModifier urlModifier
    ) {
        this.address = address;
        this.port = port;
        this.credentials = credentials;
        this.urlModifier = urlModifier;
        this.timeout = timeout;
        this.shouldHandleStatusNotFound = handleStatus;
    }

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public UsernamePasswordCredentials getCredentials() {
		return credentials;
	}

	/**
	 * Method for sending HTTP GET request to fetch CaptureModes information
	 *
	 * @param backgroundResponseHandler For receiving response in the background thread.
	 * @param backgroundFailureHandler For receiving error occurred while fetching capture modes.
	 * @param uiResponseHandler For receiving response in the foreground thread for UI handling.
	 * @param uiFailureHandler For receiving error occurred while fetching capture modes.
	 */
	public void fetchCaptureModes(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                              VapixFailureHandler<String> backgroundFailureHandler,
	                              VapixResponseHandler<Void> uiResponseHandler,
	                              VapixFailureHandler<Void> uiFailureHandler,
                                  TaskCancellation cancellation) {

		String url = VapixUrlBuilder.buildFetchCaptureModesUrl(VapixConstants.PREFIX_HTTP, address, port);
		if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            VapixInputStreamTask task = new VapixInputStreamTask(
					backgroundResponseHandler, backgroundFailureHandler, uiResponseHandler,
					uiFailureHandler, address, port, timeout, credentials, cancellation);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	/**
	 * Get parameters from device. Parameters names to look for information for is defined inside {@code parameterNames}
	 * list. Returned response is input stream which is represented for example in {@code * .ini} format, like is shown in example
	 * item below.
	 * 	"root.Properties.Image.Resolution=640x480,800x600,1280x1024"
	 *
	 * @param parameterNames List of parameter names to fetch information for.
	 * @param responseHandler for receiving response.
	 */
    public void fetchParametersAsync(List<String> parameterNames, VapixResponseHandler<String> responseHandler,
                                     TaskCancellation cancellation, Executor executor) {
		String url = VapixUrlBuilder.buildFetchParamVapixUrl(VapixConstants.PREFIX_HTTP, address, port, parameterNames);
		if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            //NOTE: response code specific handling
			VapixTextTask task = new VapixTextTask(responseHandler, address, port, timeout, shouldHandleStatusNotFound,
					credentials, cancellation);

            task.executeOnExecutor(executor, url);
		}
	}

    public void fetchParametersAsync(List<String> parameterNames, VapixResponseHandler<String> responseHandler,
                                     TaskCancellation cancellation) {
        fetchParametersAsync(parameterNames, responseHandler, cancellation, AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Method for fetching snapshot response using HTTP request (based on incoming URL)
	 *
	 * @param backgroundResponseHandler For receiving response in the background thread.
	 * @param backgroundFailureHandler For receiving error occurred while fetching the snapshot.
	 * @param uiResponseHandler For receiving response in the foreground thread for UI handling.
	 * @param uiFailureHandler For receiving error occurred while fetching the snapshot.
     * @param resolution Resolution in which image is wanted.
	 * @param cameraSource Camera channel or view.
	 */
	public void fetchSnapshotAsync(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                               VapixFailureHandler<String> backgroundFailureHandler,
	                               VapixResponseHandler<Void> uiResponseHandler,
	                               VapixFailureHandler<Void> uiFailureHandler,
	                               String resolution, int cameraSource, TaskCancellation cancellation,
                                   Executor executor) {

		// Create URL with all required params (image size, view etc.).
		String url = VapixUrlBuilder.buildImageVapixUrl(VapixConstants.PREFIX_HTTP, address, port, resolution, cameraSource);
		// Execute request if URL is successfully created.
		if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            // Create task for fetching image stream.
			VapixInputStreamTask task = new VapixInputStreamTask(
					backgroundResponseHandler, backgroundFailureHandler, uiResponseHandler,
					uiFailureHandler, address, port, timeout, credentials, cancellation);

			// Schedule task.
            task.executeOnExecutor(executor, url);
		}
	}

    public void fetchSnapshotAsync(VapixResponseHandler<InputStream> backgroundResponseHandler,
                                   VapixFailureHandler<String> backgroundFailureHandler,
                                   VapixResponseHandler<Void> uiResponseHandler,
                                   VapixFailureHandler<Void> uiFailureHandler,
                                   String resolution, int cameraSource, TaskCancellation cancellation) {
        fetchSnapshotAsync(backgroundResponseHandler, backgroundFailureHandler,
                uiResponseHandler, uiFailureHandler,
                resolution, cameraSource, cancellation, AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Method for fetching streamHandler response which contains data with MJPEG format.
	 *
	 * @param backgroundResponseHandler For receiving response in the background thread.
	 * @param backgroundFailureHandler For receiving error occurred while fetching the stream.
	 * @param uiResponseHandler For receiving response in the foreground thread for UI handling.
	 * @param uiFailureHandler For receiving error occurred while fetching the stream.
     * @param resolution Resolution in which image is wanted.
     * @param fps Tells how many frames per second is wanted.
     * @param compression Tells how image should be compressed.
	 * @param cameraSource Camera channel or view.
	 */
	public void fetchMjpegAsync(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                            VapixFailureHandler<String> backgroundFailureHandler,
	                            VapixResponseHandler<Void> uiResponseHandler,
	                            VapixFailureHandler<Void> uiFailureHandler,
	                            String resolution, int fps, int compression,
	                            int cameraSource, TaskCancellation cancellation) {

		// Create URL including all parameters.
		String url = VapixUrlBuilder.buildMjpegVapixUrl(VapixConstants.PREFIX_HTTP, address, port,
		        resolution, fps, compression, cameraSource);

		// Execute request only in case if URL is created successfully.
		if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

			// Create task for fetching streamHandler as input stream.
			VapixInputStreamTask task = new VapixInputStreamTask(
					backgroundResponseHandler, backgroundFailureHandler,
					uiResponseHandler, uiFailureHandler, address, port, timeout, credentials, cancellation);

			// Schedule task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	/**
	 * Fetch recordings from Vapix. Note that the responseHandler will be run on a
	 * thread from an {@link AsyncTask} so you can not do anything that clears the
	 * {@link List<Recording>}!
	 * 
	 * @param startTimeUrl Start time to filter recordings from.
	 * @param endTimeUrl End time until which recordings should be filtered.
	 * @param cameraSource Camera channel or view.
     * @param includeVideoSourceName Used to specify if result should include video source name.
	 */
    public void fetchEventsAsync(String startTimeUrl, String endTimeUrl, int cameraSource,
	                             boolean includeVideoSourceName,
                                 VapixResponseHandler<List<Recording>> backgroundResponseHandler,
                                 VapixResponseHandler<Void> uiResponseHandler,
                                 VapixFailureHandler<Void> uiFailureHandler,
                                 TaskCancellation cancellation) {

	    // Make recording request to Vapix
		String url = VapixUrlBuilder.buildEventsVapixUrl(VapixConstants.PREFIX_HTTP, address, port, startTimeUrl, endTimeUrl, cameraSource, includeVideoSourceName);
		if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            VapixRecordingHandler recordingHandler = new VapixRecordingHandler(backgroundResponseHandler);

            VapixInputStreamTask task = new VapixInputStreamTask(recordingHandler, uiResponseHandler,
            		uiFailureHandler, address, port, timeout, credentials, cancellation);

            // Execute task for getting recording list concurrently.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	public void fetchEventAsync(String recordingId,
	                            VapixResponseHandler<List<Recording>> recordingResponseHandler,
	                            VapixResponseHandler<Void> responseHandler,
	                            VapixFailureHandler<Void> failureHandler,
	                            TaskCancellation cancellation) {

		// Make recording request to Vapix
		String url = VapixUrlBuilder.buildEventVapixUrl(VapixConstants.PREFIX_HTTP, address, port, recordingId);
		if (url == null) return;

        if (urlModifier != null) {
            url = urlModifier.fix(url);
        }

		VapixRecordingHandler recordingHandler = new VapixRecordingHandler(recordingResponseHandler);

		VapixInputStreamTask task = new VapixInputStreamTask(recordingHandler, responseHandler,
				failureHandler, address, port, timeout, credentials, cancellation);

		// Execute task for getting recording list concurrently.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

	}

	/**
	 * Set Network Parameters
	 *
	 * @param backgroundResponseHandler For receiving response in background thread.
	 * @param backgroundFailureHandler For receiving error occurred in background thread.
	 * @param uiResponseHandler For receiving response in main thread.
	 * @param uiFailureHandler For receiving error occurred in main thread.
	 * @param parameters The settings of the network, UrlEncoded and as parameters.
	 */
	public void updateNetworkParameters(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                                    VapixFailureHandler<String> backgroundFailureHandler,
	                                    VapixResponseHandler<Void> uiResponseHandler,
	                                    VapixFailureHandler<Void> uiFailureHandler,
                                        TaskCancellation cancellation,
	                                    String parameters) {

        String url = VapixUrlBuilder.buildAdminParametersVapixUrl(VapixConstants.PREFIX_HTTP,
				address, port, VapixConstants.ACTION_UPDATE, parameters);

		if (url == null) return;

        if (urlModifier != null) {
            url = urlModifier.fix(url);
        }

        VapixInputStreamTask task = new VapixInputStreamTask(
				backgroundResponseHandler, backgroundFailureHandler, uiResponseHandler,
                uiFailureHandler, address, port, timeout, credentials, cancellation);

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

	}

	/**
	 * Change password to given device.
	 *
	 * @param resultHandler The result handler to be called on the background thread.
	 * @param errorHandler Handles any errors, called if unsuccessful
	 * @param uiResultHandler The result handler to be called on the UI thread.
	 * @param uiErrorHandler The error handler to be called on the UI thread.
     * @param password The new password.
	 */
	public void updatePassword(VapixResponseHandler<InputStream> resultHandler,
	                           VapixFailureHandler<String> errorHandler,
	                           VapixResponseHandler<Void> uiResultHandler,
	                           VapixFailureHandler<Void> uiErrorHandler,
                               TaskCancellation cancellation,
	                           String password) {

		String user = credentials.getUserName();
		try {
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		String url = VapixUrlBuilder.buildUpdatePasswordVapixUrl(VapixConstants.PREFIX_HTTP, address, port, user, password);

		if (url == null) return;

        if (urlModifier != null) {
            url = urlModifier.fix(url);
        }

        VapixInputStreamTask task = new VapixInputStreamTask(
                resultHandler, errorHandler, uiResultHandler, uiErrorHandler,
                address, port, timeout, credentials, cancellation);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Update the Image Rotation Angle of the given video source.
	 *
	 * @param backgroundResponseHandler For receiving response in background thread.
	 * @param backgroundFailureHandler For receiving error occurred in background thread.
	 * @param uiResponseHandler For receiving response in main thread.
	 * @param uiFailureHandler For receiving error occurred in main thread.
	 * @param videoSourceNumber The video source
	 * @param rotationAngle The desired rotation angle.
	 */
	public void updateImageRotationAngle(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                                     VapixFailureHandler<String> backgroundFailureHandler,
	                                     VapixResponseHandler<Void> uiResponseHandler,
	                                     VapixFailureHandler<Void> uiFailureHandler,
                                         TaskCancellation cancellation,
	                                     int videoSourceNumber,
	                                     int rotationAngle) {
		String parameter = VapixConstants.PARAM_IMAGE_APPEARANCE_ROTATION.replace("*", "I" + videoSourceNumber);
		List<String> parameters = new ArrayList<String>();
		parameters.add(parameter + "=" + Integer.toString(rotationAngle));

        updateParameters(backgroundResponseHandler, backgroundFailureHandler,
                uiResponseHandler, uiFailureHandler, cancellation, parameters);
	}

	/**
	 * Update the Capture Frequency setting.
	 *
	 * @param backgroundResponseHandler For receiving response in background thread.
	 * @param backgroundFailureHandler For receiving error occurred in background thread.
	 * @param uiResponseHandler For receiving response in main thread.
	 * @param uiFailureHandler For receiving error occurred in main thread.
     * @param captureFrequency The new capture frequency.
	 */
	public void updateCaptureFrequency(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                                   VapixFailureHandler<String> backgroundFailureHandler,
	                                   VapixResponseHandler<Void> uiResponseHandler,
	                                   VapixFailureHandler<Void> uiFailureHandler,
                                       TaskCancellation cancellation,
	                                   String captureFrequency) {
		List<String> parameters = new ArrayList<String>();
		parameters.add(VapixConstants.PARAM_CAPTURE_FREQUENCY_SET + "=" + VapixConstants.PARAM_VALUE_YES);

		try {
			captureFrequency = URLEncoder.encode(captureFrequency, "UTF-8");
			parameters.add(VapixConstants.PARAM_IMAGE_SOURCE_CAPTURE_FREQUENCY + "=" + captureFrequency);
		} catch (UnsupportedEncodingException ignore) {
		}

        updateParameters(backgroundResponseHandler, backgroundFailureHandler,
                uiResponseHandler, uiFailureHandler, cancellation, parameters);
	}

	/**
	 * Update the Capture Mode setting.
	 *
	 * @param backgroundResponseHandler For receiving response in background thread.
	 * @param backgroundFailureHandler For receiving error occurred in background thread.
	 * @param uiResponseHandler For receiving response in main thread.
	 * @param uiFailureHandler For receiving error occurred in main thread.
     * @param mode The mode to be set.
	 */
	public void updateCaptureMode(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                              VapixFailureHandler<String> backgroundFailureHandler,
	                              VapixResponseHandler<Void> uiResponseHandler,
	                              VapixFailureHandler<Void> uiFailureHandler,
                                  TaskCancellation cancellation,
	                              String mode) {
		List<String> parameters = new ArrayList<String>();
		parameters.add(VapixConstants.PARAM_CAPTURE_MODE_SET + "=" + VapixConstants.PARAM_VALUE_YES);
		try {
			mode = URLEncoder.encode(mode, "UTF-8");
			parameters.add(VapixConstants.PARAM_IMAGE_SOURCE_SENSOR_CAPTURE_MODE + "=" + mode);
		} catch (UnsupportedEncodingException ignore) {
		}

		updateParameters(backgroundResponseHandler, backgroundFailureHandler,
				uiResponseHandler, uiFailureHandler, cancellation, parameters);
	}

	/**
	 * Turn AutoFocus on or off for the given video source.
	 *
	 * @param responseHandler For receiving response and update UI.
	 * @param videoSourceNumber The video source
	 * @param autoFocusEnabled whether or not to enable auto focus.
	 */
	public void updateAutoFocusEnabled(VapixResponseHandler<String> responseHandler,
									   TaskCancellation cancellation,
									   int videoSourceNumber,
									   boolean autoFocusEnabled) {
		String enabled;
		if (autoFocusEnabled) {
			enabled = VapixConstants.PARAM_VALUE_ON;
		} else {
			enabled = VapixConstants.PARAM_VALUE_OFF;
		}

		String parameter = VapixConstants.PARAM_PTZ_CAMERA + "=" + videoSourceNumber
				+ "&" + VapixConstants.PARAM_PTZ_AUTO_FOCUS + "=" + enabled;

		updatePtzParameters(responseHandler, cancellation, parameter);
	}

	/**
	 * Call the VAPIX underlying service to set focus.
	 *
	 * @param backgroundResponseHandler For receiving response in background thread.
	 * @param backgroundFailureHandler For receiving error occurred in background thread.
	 * @param uiResponseHandler For receiving response in main thread.
	 * @param uiFailureHandler For receiving error occurred in main thread.
	 */
	public void setOpticsSetupFocus(VapixResponseHandler<InputStream> backgroundResponseHandler,
	                                VapixFailureHandler<String> backgroundFailureHandler,
	                                VapixResponseHandler<Void> uiResponseHandler,
	                                VapixFailureHandler<Void> uiFailureHandler,
                                    TaskCancellation cancellation) {
        String url = VapixUrlBuilder.buildSetOpticsSetupFocusVapixUrl(VapixConstants.PREFIX_HTTP, address, port);

		if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            VapixInputStreamTask task = new VapixInputStreamTask(
					backgroundResponseHandler, backgroundFailureHandler, uiResponseHandler,
					uiFailureHandler, address, port, timeout, credentials, cancellation);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	/**
	 * Query the current position parameters in Vapix.
	 *
	 * @param responseHandler For receiving response and update UI.
	 */
	public void fetchPositionQueryParams(VapixResponseHandler<String> responseHandler,
										TaskCancellation cancellation) {
		List<String> queryParams = new ArrayList<String>();
		queryParams.add(VapixConstants.PARAM_VALUE_POSITION);

    	fetchPtzParameters(responseHandler, cancellation, queryParams);
	}

    /**
     * @param backgroundResponseHandler For receiving response in background thread.
     * @param backgroundFailureHandler For receiving error occurred in background thread.
     * @param uiResponseHandler For receiving response in main thread.
     * @param uiFailureHandler For receiving error occurred in main thread.
     * @param parameters The parameter assignments to update.
     */
    private void updateParameters(VapixResponseHandler<InputStream> backgroundResponseHandler,
                                  VapixFailureHandler<String> backgroundFailureHandler,
                                  VapixResponseHandler<Void> uiResponseHandler,
                                  VapixFailureHandler<Void> uiFailureHandler,
                                  TaskCancellation cancellation,
                                  List<String> parameters) {
        String url = VapixUrlBuilder.buildUpdateParamVapixUrl(VapixConstants.PREFIX_HTTP, address, port, parameters);
        if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            VapixInputStreamTask task = new VapixInputStreamTask(
                    backgroundResponseHandler, backgroundFailureHandler, uiResponseHandler,
                    uiFailureHandler, address, port, timeout, credentials, cancellation);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * @param parameters The PTZ parameters to query.
     */
    private void fetchPtzParameters(VapixResponseHandler<String> backgroundResponseHandler,
			TaskCancellation cancellation,
			List<String> parameters) {
    	String url = VapixUrlBuilder.buildFetchPtzVapixUrl(VapixConstants.PREFIX_HTTP, address, port, parameters);
    	if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            VapixTextTask task = new VapixTextTask(backgroundResponseHandler, address, port, timeout,
			shouldHandleStatusNotFound, credentials, cancellation);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    	}
    }

    /**
     * @param backgroundResponseHandler For receiving response in background thread.
     * @param parameters The PTZ parameters, UrlEncoded and as parameters.
     */
    private void updatePtzParameters(VapixResponseHandler<String> backgroundResponseHandler,
                                  TaskCancellation cancellation,
                                  String parameters) {
        String url = VapixUrlBuilder.buildUpdatePtzVapixUrl(VapixConstants.PREFIX_HTTP, address, port, parameters);
        if (url != null) {
            if (urlModifier != null) {
                url = urlModifier.fix(url);
            }

            VapixTextTask task = new VapixTextTask(backgroundResponseHandler, address, port, timeout,
            shouldHandleStatusNotFound, credentials, cancellation);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    public interface UrlModifier {
        String fix(String url);
    }

}
