/*
 * Shows the cameras found on the network in a grid and keeps each cell's status and snapshot
 * current. Discovery callbacks and CAMERA_STATUS_CHANGED events rebuild the adapter from the
 * application's camera list. When a camera is connected, its first video source gets a sorted list
 * of resolutions and a snapshot request that moves to the next resolution after each failure.
 * refreshCameras clears accepted addresses, restarts discovery and logs in to every camera under a
 * shared static TaskCancellation. finish() cancels that token and detaches every pending snapshot
 * UI handler. Tapping a cell opens a login dialog, a web-page dialog or the camera itself.
 */
package com.dortedex.wit;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortedex.lib.async.ActivityAttacher;
import com.dortedex.lib.async.AsyncTaskHelper;
import com.dortedex.lib.async.NullException;
import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.data.AspectRatioPixelSizeComparator;
import com.dortedex.lib.data.Size;
import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.RefreshAnimator;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.util.ResolutionUtils;
import com.dortedex.lib.util.SnapshotFileHandler;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureUiHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseUiHandler;
import com.dortedex.wit.camera.CameraAdapterItem;
import com.dortedex.wit.camera.CameraAdapterProvider;
import com.dortedex.wit.camera.CameraArrayAdapter;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.CameraDiscoveryListener;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.enums.CameraStatus;
import com.dortedex.wit.handlers.LoginDialogHandler;
import com.dortedex.wit.handlers.LoginExecutor;
import com.dortedex.wit.handlers.SnapshotHandler;
import com.dortedex.wit.helpers.CellHelper;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.helpers.IntentHelper;
import com.dortedex.wit.interfaces.ApplicationEventListener;
import com.dortedex.wit.interfaces.CameraGridAdapterProvider;
import com.dortedex.wit.interfaces.LoginDialogListener;
import com.dortedex.wit.util.CameraDiscovererFactory;
import com.dortedex.wit.util.ListUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The activity is its own listener for discovery, login, grid clicks and application events;
 * subclasses change which items appear by overriding getCameras, getCameraAdapterItemList and
 * createCameraAdapterProvider.
 */
public class ListCamerasActivity extends BaseActivity implements
		ApplicationEventListener, CameraDiscoveryListener, LoginDialogListener, AdapterView.OnItemClickListener {

	/** The adapters */
	private CameraGridAdapterProvider cameraAdapterProvider;
	/**
	 * Rebuilt in onConfigurationChanged because the cell size is fixed when it is built; it is
	 * null until setupStatusView runs, which refreshAdapter and the snapshot UI handlers check.
	 */
	private CameraArrayAdapter cameraArrayAdapter;

	/** The grid view */
	private GridView gridView;

	/** Cell information */
	private CellHelper cellHelper;

	/**
	 * Passed to RefreshAnimator as the timeout for the refresh menu item.
	 */
	private static final int ENABLE_REFRESH_MENU_ITEM_TIMEOUT = 5000;

	/**
	 * Static, so every instance, including ListVideoSourcesActivity, shares it; it is passed to
	 * LoginExecutor and to every snapshot fetch; each refresh, and a login after a cancel, replaces
	 * it.
	 */
	private static TaskCancellation statusCancellation = new TaskCancellation();
	private RefreshAnimator refreshAnimator;
	private MenuItem refreshMenuItem;
	/**
	 * Both maps are keyed by video-source identifier: the sorted candidate resolutions from
	 * setupResolutions, and the size last requested; getNextResolution combines them to choose the
	 * next size to fetch. Snapshot fetches on the pool read and write them, so they are synchronized.
	 */
	private Map<String, List<Size>> orderedResolutionsMap = Collections.synchronizedMap(new HashMap<String, List<Size>>());
	private Map<String, Size> currentResolutionsMap = Collections.synchronizedMap(new HashMap<String, Size>());
	private final static ListUtils<Size> listUtils = new ListUtils<Size>();
	private TextView statusTextView;

	// Snapshot UI handlers, detached from the activity when it finishes
	private static List<ActivityAttacher<ListCamerasActivity>> uiHandlers = new ArrayList<ActivityAttacher<ListCamerasActivity>>();

	protected CredentialsPrefsHelper credentialsPrefsHelper;
	protected SnapshotFileHandler snapshotFileHandler;
	protected IntentHelper intentHelper = new IntentHelper();

    /**
     * onCreate sets both flags to true; a subclass overrides them after calling super.onCreate.
     */
    protected boolean shouldKillProcessOnBackPressed;
    protected boolean shouldResetAcceptedAddressOnRefresh;

	private LoginExecutor loginExecutor;
	/**
	 * Method called when activity is created
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    shouldResetAcceptedAddressOnRefresh = true;
	    shouldKillProcessOnBackPressed = true;

		setContentView(R.layout.activity_list_cameras);
		setTitle(R.string.detected_network_devices);

		// These helpers must exist before refreshCameras runs, because a subclass's refreshCameras
		// fetches snapshots straight away and needs cellHelper and credentialsPrefsHelper.
		snapshotFileHandler = new SnapshotFileHandler(getApplicationContext());
		credentialsPrefsHelper = new CredentialsPrefsHelper(this);
		cellHelper = new CellHelper();

		getWitApplication().addCameraDiscoveryListener(this);
		// Runs before setupStatusView, so the adapter can still be null here; refreshAdapter
		// allows for that.
		refreshCameras();
		setupStatusView();
		refreshStatusView(CameraStatus.CONNECTED);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The subscription lasts from onStart to onStop, so status changes that arrive while
		// stopped are not applied to the grid.
		ApplicationEventBroker.subscribe(ApplicationEvent.CAMERA_STATUS_CHANGED, this);
		// A new token is needed because an earlier refresh or item click may have cancelled the
		// shared one.
		statusCancellation = new TaskCancellation();
		refreshCameras();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (shouldKillProcessOnBackPressed) {
            // Exit the whole process when leaving this screen
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter takes the cell size when it is built, so a new cell width needs a new
        // adapter and not just a refresh.
        gridView.setColumnWidth(cellHelper.getCellWidth());
        cameraArrayAdapter = createCameraAdapter();
        gridView.setAdapter(cameraArrayAdapter);
        refreshAdapter();
    }

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationEventBroker.unsubscribe(ApplicationEvent.CAMERA_STATUS_CHANGED, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Axis cameras get an unknown status once the activity is gone
		setUnknownCameraStatus();
		getWitApplication().removeCameraDiscoveryListener(this);
	}

	@Override
	public void finish() {
		// Clears stored snapshots and cancels pending work before finishing; detaching each
		// handler leaves its later callbacks with no attached activity, and clearing the static
		// list stops it holding this activity.
		snapshotFileHandler.reset();
		SnapshotHandler.clearAllSnapshots();
		if (statusCancellation != null) {
			statusCancellation.cancel();
		}
		for (ActivityAttacher<ListCamerasActivity> attacher : uiHandlers) {
			attacher.removeCallbackActivity();
		}
		uiHandlers.clear();
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_cameras, menu);
		refreshMenuItem = menu.findItem(R.id.menu_refresh);
		// The animator exists only from here on, so the showRefreshAnimation calls made earlier in
		// onCreate do nothing, and the animation starts here instead.
		refreshAnimator = new RefreshAnimator(this, refreshMenuItem, ENABLE_REFRESH_MENU_ITEM_TIMEOUT);
		showRefreshAnimation();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEvent(ApplicationEvent event, Object eventArg) {
		if (event == ApplicationEvent.CAMERA_STATUS_CHANGED) {
			// Any camera status change ends the refresh animation.
			hideRefreshAnimation();
			updateStatusInCameraAdapter((DiscoveredCamera) eventArg);
		}
	}

	public void updateStatusInCameraAdapter(DiscoveredCamera camera) {
		// Only a connected camera with at least one video source gets a snapshot, and only for its
		// first source; the adapter is rebuilt either way so the new status shows.
		if (camera.isStatusConnected() && camera.hasVideoSources()) {
			VideoSource videoSource = camera.getVideoSources().get(0);
			setupResolutions(camera, videoSource);
			fetchSnapshot(camera, videoSource);
		}
		refreshAdapter();
	}

	public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
		DiscoveredCamera camera = cameraArrayAdapter.getItem(position).getCamera();

		// The checks run in this order: invalid credentials opens the login dialog even for a
		// non-Axis device, non-Axis and old Axis devices get a web-page dialog, and only a
		// connected camera is opened; a tap on a camera with any other status does nothing.
		if (camera.isStatusInvalidCredentials()) {
			new LoginDialogHandler(this, this, camera.getSerialNumber()).showDialog();
		} else if (!camera.isAxisDevice()) {
			showNonAxisDeviceDialog(camera);
		} else if (camera.isOldAxisDevice()) {
			showOldAxisDeviceDialog(camera);
		} else if (camera.isStatusConnected()) {
			handleItemClicked(camera, position);
			// Opening a camera cancels the shared token that pending snapshot fetches and logins
			// were given.
			statusCancellation.cancel();
			hideRefreshAnimation();
			cameraArrayAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCameraDiscovered(DiscoveredCamera camera) {
		// A null camera gives no item, so nothing happens; otherwise the provider receives the
		// full list before the item is added, and only Axis devices are logged in to.
		CameraAdapterItem cameraAdapterItem = createCameraAdapterItem(camera);
		if (cameraAdapterItem != null) {
			refreshStatusTextView();
			cameraAdapterProvider.setCameraList(getCameras());
			cameraArrayAdapter.add(cameraAdapterItem);
			cameraArrayAdapter.notifyDataSetChanged();
			if (camera.isAxisDevice()) {
				loginToCamera(camera);
			}
		}
	}

	@Override
	public void onCameraLost(DiscoveredCamera camera) {
		// The lost camera itself is not used; the grid is rebuilt from the application's current
		// list.
		if (camera != null) {
			refreshStatusTextView();
			cameraAdapterProvider.setCameraList(getCameras());
			refreshAdapter();
		}
	}

	@Override
	public void onCameraNetworkChanged(DiscoveredCamera camera) {
		loginToCamera(camera);
	}

	@Override
	public void onSuccessfulLogin(String deviceId) {
		// The login dialog supplies only a device id, so position 0 is passed; in
		// ListVideoSourcesActivity this opens the first video source.
		handleItemClicked(DiscoveredCamera.get(deviceId), 0);
	}

    protected boolean shouldShowMultipleVideoSourcesIcon() {
        return true;
    }

    private void refresh() {
		startRefresh();
	}

	protected void handleItemClicked(DiscoveredCamera camera, int position) {
		// Nothing opens unless verifyWitSsid returns true; refreshCameras clears every accepted
		// address, so the last known one is restored and saved before the next screen is started
		// with the serial number.
		if (connectInstructionsHandler.verifyWitSsid()) {
		    if (camera.getAcceptedAddress() == null && camera.getLastKnownAcceptedAddress() != null) {
		        camera.setAcceptedAddress(camera.getLastKnownAcceptedAddress());
		        camera.save();
		    }
			intentHelper.startNextActivityForDevice(this, camera.getSerialNumber());
		}
	}

	protected ArrayList<CameraAdapterItem> getCameraAdapterItemList() {
		ArrayList<CameraAdapterItem> adapterCameraList = new ArrayList<CameraAdapterItem>();
		for (DiscoveredCamera camera : getCameras()) {
			CameraAdapterItem adapterItem = createCameraAdapterItem(camera);
			if (adapterItem != null) {
				adapterCameraList.add(adapterItem);
			}
		}
		return adapterCameraList;
	}

	protected ArrayList<DiscoveredCamera> getCameras() {
		return getWitApplication().getDiscoveredCameraList();
	}

	/**
	 * Subclasses override this to supply the provider that the adapter and refreshAdapter use.
	 */
	protected CameraGridAdapterProvider createCameraAdapterProvider() {
		return new CameraAdapterProvider(getCameras());
	}

	private void setupStatusView() {
		if (getCameras().isEmpty()) {
			getStatusTextView().setVisibility(View.VISIBLE);
		}
		// The provider must exist before createCameraAdapter runs, because it is handed to the
		// adapter.
		cameraAdapterProvider = createCameraAdapterProvider();
		cameraArrayAdapter = createCameraAdapter();
		gridView = (GridView) findViewById(R.id.list_cameras_grid_view);
		gridView.setAdapter(cameraArrayAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setColumnWidth(cellHelper.getCellWidth());
	}

	/**
	 * Resets the snapshot file handler, then updates the empty-list text and rebuilds the grid.
	 */
	private void refreshStatusView(CameraStatus status) {
		snapshotFileHandler.reset();
		refreshStatusTextView();
		refreshAdapter();
	}

	protected void fetchSnapshot(final DiscoveredCamera camera, final VideoSource videoSource) {
		// The identifier names the snapshot file and is the key in both resolution maps for this
		// source.
		final String identifier = camera.getVideoSourceIdentifier(videoSource.getVideoSourceNumber());
		Log.d("Starting Async task for fetch snapshot for " + identifier);
		// Saves the image stream to a file named by the identifier, records whether saving worked,
		// and marks the snapshot for update.
		final VapixResponseHandler<InputStream> backgroundHandler = new VapixResponseHandler<InputStream>() {

			@Override
			public void handleResponse(InputStream in) {
				boolean result = new SnapshotFileHandler(getApplicationContext()).saveSnapshotToFile(identifier, in);
				videoSource.setSnapshotExistsOnFile(result);
				videoSource.save(camera.getSerialNumber());
				SnapshotHandler.markSnapshotForUpdate(identifier);
			}
		};
		final VapixResponseUiHandler<ListCamerasActivity, Void> uiHandler = new VapixResponseUiHandler<ListCamerasActivity, Void>() {

			@Override
			public void handleResponse(Void t) {
				// The next fetch for this source starts again from the best size.
				currentResolutionsMap.remove(identifier);
				// Acts only while an activity is attached and its adapter exists: it marks the
				// request as finished, saves the source, then rebuilds the grid.
				try {
					if (getAttachedActivity().cameraArrayAdapter != null) {
						videoSource.setSnapshotFetchRequestFinished(true);
						videoSource.save(camera.getSerialNumber());
						getAttachedActivity().refreshAdapter();
					}
				} catch (NullException e) {
					Log.exception(e);
				}
			}
		};
		final VapixFailureUiHandler<ListCamerasActivity, Void> failureUiHandler = new VapixFailureUiHandler<ListCamerasActivity, Void>() {

			@Override
			public void handleFailure(int statusCode, Void t) {
				try {
					if (getAttachedActivity().cameraArrayAdapter != null) {
						// A 401 marks the camera as having invalid credentials; any failure
						// retries, and because currentResolutionsMap still holds the failed size,
						// the retry asks for the next one in the sorted list, stopping once
						// getNextResolution returns null.
						if (401 == statusCode) {
							camera.setStatus(Constants.CAMERA_STATUS_INVALID_CREDENTIALS);
						}
						ListCamerasActivity.this.fetchSnapshot(camera, videoSource);
					}
				} catch (NullException e) {
					Log.exception(e);
				}
			}
		};
		// Both UI handlers are attached to this activity and kept in the static list so that
		// finish can detach them.
		uiHandler.setCallbackActivity(this);
		failureUiHandler.setCallbackActivity(this);
		uiHandlers.add(uiHandler);
		uiHandlers.add(failureUiHandler);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Built in the background with the camera's accepted address and the password
				// stored for this camera.
				VapixClient vapixClient = new VapixClient(camera.getAcceptedAddress(), camera.getPort(),
						new UsernamePasswordCredentials(Constants.DEFAULT_USER_NAME,
								credentialsPrefsHelper.getPassword(camera)));
				// The number sent is the source's own number plus one, so source 0 is requested as
				// 1.
				int videoSourceNumber = videoSource.getVideoSourceNumber() + 1;
				// The chosen size is recorded before the request so that a retry moves past it;
				// when no size is left, no request is made and neither UI handler runs.
				Size res = getNextResolution(camera, videoSource);
				if (res != null) {
					currentResolutionsMap.put(identifier, res);
					vapixClient.fetchSnapshotAsync(backgroundHandler, null, uiHandler, failureUiHandler,
							ResolutionUtils.resolutionString(res), videoSourceNumber, statusCancellation);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTaskHelper.CACHED_POOL_EXECUTOR);
	}

	private void startRefresh() {
		Log.d("Camera overview refresh started.");
		// Cancels the previous refresh's work; refreshCameras then installs another new token, and
		// the logins receive that one.
		if (statusCancellation != null) {
			statusCancellation.cancel();
		}
		statusCancellation = new TaskCancellation();
		refreshCameras();
	}

	protected void setupResolutions(DiscoveredCamera camera, VideoSource videoSource) {
		String key = camera.getVideoSourceIdentifier(videoSource.getVideoSourceNumber());
		// The target pixel count is the cell area, e.g. a 320 by 240 cell gives 76800;
		// ResolutionUtils makes a size with the sensor's aspect ratio from it, and the source's
		// resolutions are sorted against that size.
		int numberOfPixels = cellHelper.getCellWidth() * cellHelper.getCellHeight();
		Size size = ResolutionUtils.resolution(camera.getSensorAspectRatio(), numberOfPixels);
		// A copy is sorted so the video source's own list keeps its order.
		List<Size> list = new ArrayList<Size>(videoSource.getResolutions());
		Collections.sort(list, new AspectRatioPixelSizeComparator(size));
		orderedResolutionsMap.put(key, list);
	}

	protected void refreshCameras() {
		showRefreshAnimation();
	    // Every accepted address is cleared and saved before discovery restarts; handleItemClicked
	    // restores the last known address if none has been set again.
	    for (DiscoveredCamera device : getCameras()) {
	        device.setAcceptedAddress(null);
	        device.save();
	    }
	    connectInstructionsHandler.verifyWitSsid();
		resetResolutionsMap();
		CameraDiscovererFactory.getCameraDiscoverer().start();
		// Logins run under a new shared token, which replaces any token startRefresh created just
		// before.
		statusCancellation = new TaskCancellation();
		loginExecutor = new LoginExecutor(this, statusCancellation);
		loginExecutor.startLogin(getCameras());
	}

	protected void showRefreshAnimation() {
		if (refreshAnimator != null) {
			refreshAnimator.showRefreshAnimation();
		}
	}

	protected void resetResolutionsMap() {
		// A new empty map means no source has a current resolution, so the next fetch starts the
		// sorted list again.
		currentResolutionsMap = Collections.synchronizedMap(new HashMap<String, Size>());
	}

	private CameraArrayAdapter createCameraAdapter() {
		// Items come from getCameraAdapterItemList, so subclasses control the cells by overriding
		// it.
		return new CameraArrayAdapter(ListCamerasActivity.this, getCameraAdapterItemList(), snapshotFileHandler,
				cameraAdapterProvider, new Point(cellHelper.getCellWidth(), cellHelper.getCellHeight()), shouldShowMultipleVideoSourcesIcon());
	}

	private void refreshStatusTextView() {
		if (getCameras().isEmpty()) {
			getStatusTextView().setVisibility(View.VISIBLE);
		} else {
			getStatusTextView().setVisibility(View.GONE);
		}
	}

	private TextView getStatusTextView() {
		// Found once and cached.
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById(R.id.list_cameras_text_view);
		}
		return statusTextView;
	}

	private void loginToCamera(DiscoveredCamera camera) {
		// Replaces the shared token only once it was cancelled, so one cancel reaches every login
		// and fetch started under it.
		if (statusCancellation.isCancelled()) {
			statusCancellation = new TaskCancellation();
		}
		loginExecutor = new LoginExecutor(this, statusCancellation);
		loginExecutor.startLogin(camera);
	}

	private void setUnknownCameraStatus() {
		for (DiscoveredCamera camera : getCameras()) {
			if (camera.isAxisDevice()) {
				camera.setStatus(Constants.CAMERA_STATUS_UNKNOWN);
			}
		}
	}

	private CameraAdapterItem createCameraAdapterItem(DiscoveredCamera camera) {
		// Base items carry no video source, so each cell stands for a whole camera.
		return camera != null ? new CameraAdapterItem(camera.getName(), camera, null) : null;
	}

	private Size getNextResolution(DiscoveredCamera camera, VideoSource videoSource) {
		String key = camera.getVideoSourceIdentifier(videoSource.getVideoSourceNumber());
		// Looks up this source's sorted list and the size last requested, and asks ListUtils for
		// the item after it.
		List<Size> list = orderedResolutionsMap.get(key);
		Size currentResolution = currentResolutionsMap.get(key);
		Size nextResolution = listUtils.getNextListItem(list, currentResolution);
		return nextResolution;
	}

	private void refreshAdapter() {
		// Null until setupStatusView runs, which is after the first refreshCameras in onCreate;
		// the adapter is cleared and refilled from the current list, not patched.
		if (cameraArrayAdapter != null) {
			cameraAdapterProvider.setCameraList(getCameras());
			cameraArrayAdapter.clear();
			cameraArrayAdapter.addAll(getCameraAdapterItemList());
			cameraArrayAdapter.notifyDataSetChanged();
		}
	}

	private void hideRefreshAnimation() {
		// Hides the animation only while a refresh animation is showing.
		if (refreshAnimator != null && refreshAnimator.isRefreshing()) {
			refreshAnimator.hideRefreshAnimation();
		}
	}

	private void showOldAxisDeviceDialog(final DiscoveredCamera camera) {
		showDeviceWebPageDialog(camera, getString(R.string.open_old_axis_device_title),
				getString(R.string.open_old_axis_device_message));
	}

	private void showNonAxisDeviceDialog(final DiscoveredCamera camera) {
		showDeviceWebPageDialog(camera, getString(R.string.open_non_axis_device_title),
				getString(R.string.open_non_axis_device_message));
	}

	private void showDeviceWebPageDialog(final DiscoveredCamera camera, String title, String message) {
		// Cancel only closes the dialog; Continue opens the device's web page in a browser.
		new DialogBuilder(this).setTitle(title).setMessage(message)
			.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					intentHelper.startWebBrowser(ListCamerasActivity.this, getDeviceWebAddress(camera));
				}
			})
			.setNegativeButton(R.string.app_cancel, null).show();
	}

	private String getDeviceWebAddress(DiscoveredCamera camera) {
		// Prefer an address that is not link-local
		String chosenAddress = null;
		// Addresses are taken in order and the loop stops at the first one that is not link-local;
		// if every address is link-local, the last one is used.
		for (String address : camera.getAddresses()) {
			chosenAddress = address;
			if (!address.startsWith(Constants.ADDRESS_IP_START_LINK_LOCAL)) {
				break;
			}
		}
		return "http://" + chosenAddress + ":" + camera.getPort();
	}

}
