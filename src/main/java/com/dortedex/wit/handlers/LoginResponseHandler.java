/*
 * Interprets the reply to one login fetch and either continues the retry loop in LoginExecutor or
 * finishes the login. A null reply means the address did not answer, so the next address is tried.
 * A reply from an answering device fixes that address, after which an unauthorized reply moves on
 * to the next password. A not-found reply marks an old device as connected, and any other reply is
 * parsed into the camera's properties before it is saved and reported connected.
 */
package com.dortedex.wit.handlers;

import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.CameraStatus;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.vapix.WitParametersParser;

import java.util.List;

public class LoginResponseHandler implements VapixResponseHandler<String> {

	private LoginResultManager loginResultManager;
	private LoginExecutor loginExecutor;
	private DiscoveredCamera camera;
	private String address;

	public LoginResponseHandler(LoginResultManager loginResultManager, LoginExecutor loginExecutor, DiscoveredCamera camera, String address) {
		this.loginResultManager = loginResultManager;
		this.camera = camera;
		this.address = address;
		this.loginExecutor = loginExecutor;
	}

	@Override
	public void handleResponse(String content) {
		if (content == null) {
			// The accepted address is still unset here, so loginToCamera takes the next untried
			// address and restarts its passwords.
			loginExecutor.loginToCamera(camera);
		} else {
			camera.setAcceptedAddress(address); // This device responded, let's store the working address
			if (content.equals(Constants.HTTP_NOT_FOUND)) {
				// Old unit without the properties list; mark it as an old device and set to connected.
				camera.setOldAxisDevice(true);
				camera.save();
				loginResultManager.reportStatus(camera, CameraStatus.CONNECTED);
			} else if (content.equals(Constants.HTTP_UNAUTHORIZED)) {
				// The accepted address is now set, so loginToCamera stays on it and tries the next
				// password candidate, or reports INVALID_CREDENTIALS when none is left.
				loginExecutor.loginToCamera(camera);
			} else {
				WitParametersParser parametersParser = new WitParametersParser(content);
				final List<VideoSource> videoSourceList = parametersParser.parseVideoSources();
				camera.setFirmwareVersion(parametersParser.parseFirmwareVersion());
				camera.setSerialNumber(parametersParser.parseSerialNumber());
				camera.setVideoSources(videoSourceList);
				camera.setModelName(parametersParser.parseModelName());
				camera.setNetworkSettings(parametersParser.parseNetworkSettings());
				camera.setOpticsSetupFocusSupported(parametersParser.parseOpticsSetupFocusSupported());
				camera.setRotationAngles(parametersParser.parseSupportedImageRotationAngles());
				// The status is reset here, before the CONNECTED report; handleConnected only sets
				// connected and broadcasts a change when the camera is not already seen as
				// connected.
				camera.setStatus(Constants.CAMERA_STATUS_UNKNOWN);
				camera.setCaptureFrequency(parametersParser.parseCaptureFrequency());
				camera.setCaptureFrequencySet(parametersParser.parseCaptureFrequencySet());
				camera.setCaptureModeSet(parametersParser.parseCaptureModeSet());
				camera.setPasswordSet(parametersParser.parseRootPasswordSet());

				String aspectRatio = parametersParser.parseSensorAspectRatio();
				if (aspectRatio == null) {
					// Use 4:3 as default when the device does not report a sensor aspect ratio.
					aspectRatio = Constants.DEFAULT_ASPECT_RATIO;
				}
				camera.setSensorAspectRatio(aspectRatio);
				camera.setCaptureMode(parametersParser.parseSensorCaptureMode());
				// The parsed values are saved before the report, which saves again and notifies
				// listeners.
				camera.save();
				loginResultManager.reportStatus(camera, CameraStatus.CONNECTED);
			}
		}
	}
}
