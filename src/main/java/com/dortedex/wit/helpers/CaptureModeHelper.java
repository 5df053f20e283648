/*
 * Fetches a camera's available capture modes, sends a chosen mode, and builds the radio buttons
 * for the modes. After a mode change the caller can schedule a fresh login 15 seconds later
 * through the main looper. fetchData and updateCaptureMode first call cancelRequest, which cancels
 * the current network task and removes the pending delayed login, so at most one tracked operation
 * is active. Every request uses the default user name and the password stored for the camera.
 */
package com.dortedex.wit.helpers;

import android.content.Context;
import android.os.Handler;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.ui.radiogroup.DataFetcher;
import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.handlers.LoginExecutor;
import com.dortedex.wit.objects.CaptureMode;
import com.dortedex.wit.vapix.VapixCaptureModeUpdater;
import com.dortedex.wit.vapix.VapixCaptureModesFetcher;

import java.util.ArrayList;
import java.util.List;

public class CaptureModeHelper implements DataFetcher {

	private TaskCancellation cancellation;
	private Handler captureModeSuccessHandler;
	private Runnable captureModeSuccessRunnable;
	private String deviceId;
	private Context context;
	private VapixCaptureModesFetcher.FetchCaptureModesListener fetchListener;
	private VapixCaptureModeUpdater.UpdateCaptureModeListener updateListener;
	private CredentialsPrefsHelper credentialsPrefsHelper;

	/**
	 * Delay in milliseconds before the login that follows a capture mode change.
	 */
	private final static int CAPTURE_MODE_SUCCESS_DELAY = 15000;

	public CaptureModeHelper(Context context, String deviceId, VapixCaptureModesFetcher.FetchCaptureModesListener fetchListener, VapixCaptureModeUpdater.UpdateCaptureModeListener updateListener) {
		this.context = context;
		this.deviceId = deviceId;
		this.fetchListener = fetchListener;
		this.updateListener = updateListener;
		this.credentialsPrefsHelper = new CredentialsPrefsHelper(context);
	}

	@Override
	public void fetchData() {
		// The earlier fetch or update and any scheduled login are cancelled before a new token is
		// created.
		cancelRequest();
		cancellation = new TaskCancellation();

		DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
		String username = Constants.DEFAULT_USER_NAME;
		String password = credentialsPrefsHelper.getPassword(camera);
		VapixCaptureModesFetcher captureModesFetcher = new VapixCaptureModesFetcher(camera, username, password, cancellation, fetchListener);
		captureModesFetcher.execute();
	}

	public void updateCaptureMode(String newCaptureMode) {
		cancelRequest();
		cancellation = new TaskCancellation();

		DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
		String username = Constants.DEFAULT_USER_NAME;
		String password = credentialsPrefsHelper.getPassword(camera);
		VapixCaptureModeUpdater captureModeUpdater = new VapixCaptureModeUpdater(camera, username, password, cancellation, updateListener, newCaptureMode);
		captureModeUpdater.execute();
	}

	public void startDelayedLogin(String identifier) {
		// The handler uses the main looper, so the login starts on the UI thread.
		captureModeSuccessHandler = new Handler(context.getMainLooper());
		captureModeSuccessRunnable = new Runnable() {
			@Override
			public void run() {
				DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
				// A new executor starts with empty state, so it rebuilds the address list when no
				// address has answered and retries passwords from the first candidate. It reads
				// the cancellation field when it runs, so a later cancelRequest also stops this
				// login's fetch.
				LoginExecutor loginExecutor = new LoginExecutor(context, cancellation);
				loginExecutor.startLogin(camera);
			}
		};
		captureModeSuccessHandler.postDelayed(captureModeSuccessRunnable, CAPTURE_MODE_SUCCESS_DELAY);
	}

	public void cancelRequest() {
		if (cancellation != null) {
			cancellation.cancel();
		}

		if (captureModeSuccessHandler != null) {
			// Removes the scheduled login if it has not run yet; a login that already started is
			// stopped only through the cancellation token.
			captureModeSuccessHandler.removeCallbacks(captureModeSuccessRunnable);
		}
	}

	public List<RadioButtonData> createCaptureModeButtons(List<CaptureMode> captureModeList) {
		List<RadioButtonData> captureModeButtons = new ArrayList<RadioButtonData>();

		DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
		for (CaptureMode mode : captureModeList) {
			// The camera must have a non-null capture mode; only modes whose identifier matches it
			// exactly are marked selected.
			boolean isSelected = camera.getCaptureMode().equals(mode.getIdentifier());
			captureModeButtons.add(new RadioButtonData(isSelected, mode.getText(), mode.getIdentifier()));
		}

		return captureModeButtons;
	}

}
