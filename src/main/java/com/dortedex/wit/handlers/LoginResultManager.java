/*
 * Records the outcome of one login attempt on a camera. It updates the saved password, sets and
 * persists the camera status, and broadcasts events through ApplicationEventBroker. Each instance
 * holds the password that was tried, and LoginExecutor creates a new instance for every attempt.
 */
package com.dortedex.wit.handlers;

import com.dortedex.lib.util.Log;
import com.dortedex.wit.ApplicationEventBroker;
import com.dortedex.wit.WitApplication;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.enums.CameraStatus;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;

public class LoginResultManager {

	/**
	 * The password of this attempt, stored on success; it is null for the reports that have no
	 * attempted password.
	 */
	private String password;
	private CredentialsPrefsHelper credentialsPrefsHelper;

	public LoginResultManager(String password) {
		this.password = password;
		this.credentialsPrefsHelper = new CredentialsPrefsHelper(WitApplication.getContext());
	}

	/**
	 * Synchronized on this instance only, so reports made through separate managers do not exclude
	 * each other.
	 */
	public synchronized void reportStatus(DiscoveredCamera camera, CameraStatus status) {
		if (camera == null) {
			Log.d("Serial number not found in Camera list. Only valid serial numbers should be reported.");
			return;
		}

		switch (status) {
		case CONNECTED:
			handleConnected(camera);
			break;
		case INVALID_CREDENTIALS:
			// The stored per-camera password is dropped, so the next candidate list starts with
			// the default password.
			credentialsPrefsHelper.removePassword(camera);
			handleNotConnected(camera, Constants.CAMERA_STATUS_INVALID_CREDENTIALS);
			break;
		case DISCONNECTED:
			handleNotConnected(camera, Constants.CAMERA_STATUS_DISCONNECTED);
			break;

		default:
			break;
		}

		// The camera is saved and the completion event fires for every non-null camera, including
		// statuses the switch ignores, so listeners hear about each attempt.
		camera.save();
		ApplicationEventBroker.notify(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, camera);
	}

	private void handleConnected(DiscoveredCamera camera) {
		Log.d("Connected received for SERIAL:" + camera.getSerialNumber() + " ADDRESS:" + camera.getAcceptedAddress());

		// Old devices never get the tried password stored.
		if (!camera.isOldAxisDevice()) {
			credentialsPrefsHelper.setPassword(camera, password);
		}

		// The status-change event fires only on a real transition, which avoids duplicate
		// notifications on repeated logins.
		if (!camera.isStatusConnected()) {
			camera.setStatus(Constants.CAMERA_STATUS_CONNECTED);
			camera.save();
			ApplicationEventBroker.notify(ApplicationEvent.CAMERA_STATUS_CHANGED, camera);
		}
	}

	private void handleNotConnected(DiscoveredCamera camera, String status) {
		Log.d("Not connected received for SERIAL:" + camera.getSerialNumber() + " ADDRESS:" + camera.getAcceptedAddress() + " STATUS:" + status);
		// The status is compared by string, so a repeated DISCONNECTED or INVALID_CREDENTIALS
		// report changes nothing and sends no event.
		if (!status.equals(camera.getStatus())) {
			camera.setStatus(status);
			camera.save();
			ApplicationEventBroker.notify(ApplicationEvent.CAMERA_STATUS_CHANGED, camera);
		}
	}

}
