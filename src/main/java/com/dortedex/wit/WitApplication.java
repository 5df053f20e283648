/*
 * Keeps app-wide state in static fields set in onCreate: the discovered camera serial numbers, two
 * listener lists and the camera discoverer. The application subscribes to the discoverer, records
 * or drops serial numbers, then forwards each event to its own registered listeners. A
 * connectivity broadcast receiver drives discovery, starting it while WiFi is connected and
 * stopping it otherwise, and passes each change to connectivity listeners. The static accessors
 * depend on onCreate having run first.
 */
package com.dortedex.wit;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dortedex.lib.util.Log;
import com.dortedex.wit.discover.CameraDiscoverer;
import com.dortedex.wit.discover.CameraDiscoveryListener;
import com.dortedex.wit.discover.ConnectivityListener;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.util.AddressUtils;
import com.dortedex.wit.util.CameraDiscovererFactory;
import com.dortedex.wit.util.WiFiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WitApplication extends Application implements CameraDiscoveryListener {

	/**
	 * Holds this instance; getContext casts it back, so it is null until onCreate runs.
	 */
	protected static Application context;
	/**
	 * Stores serial numbers rather than camera objects, and as a Set, so a camera found twice is
	 * stored once; cameras are looked up again by serial in getDiscoveredCameraList.
	 */
	protected static Set<String> deviceSerialNumbers;
	private static BroadcastReceiver connectivityReceiver;
	private static List<CameraDiscoveryListener> cameraDiscoveryListeners;
	private static List<ConnectivityListener> connectivityListeners;
	private static String credentialsSeed;
	private static CameraDiscoverer cameraDiscoverer;
	private static String latestVerifiedWitSsid;

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;

		// Read from a string resource once at startup and returned unchanged by
		// getCredentialsSeed.
		credentialsSeed = context.getString(R.string.app_comic_url);

		AddressUtils.setContext(context);
		
		deviceSerialNumbers = new HashSet<String>();
		cameraDiscoveryListeners = new ArrayList<CameraDiscoveryListener>();
		connectivityListeners = new ArrayList<ConnectivityListener>();

		// The listener lists exist and the application subscribes before startNetworking may start
		// discovery.
		cameraDiscoverer = CameraDiscovererFactory.getCameraDiscoverer();
		cameraDiscoverer.addListener(this);
		startNetworking();
	}

	@Override
	public void onTerminate() {
		stopNetworking();
		super.onTerminate();
	}
	
	public static WitApplication getContext() {
		return ((WitApplication)context);
	}

	/**
	 * Builds a new list on each call by looking each stored serial up through
	 * DiscoveredCamera.get; the order follows the HashSet and is not defined.
	 */
	public ArrayList<DiscoveredCamera> getDiscoveredCameraList() {
		ArrayList<DiscoveredCamera> devices = new ArrayList<DiscoveredCamera>();
		for (String serialNumber : deviceSerialNumbers) {
			devices.add(DiscoveredCamera.get(serialNumber));
		}
		return devices;
	}

	/**
	 * Skips a listener already present, so each one is notified at most once per event.
	 */
	public void addCameraDiscoveryListener(CameraDiscoveryListener listener) {
		if (!cameraDiscoveryListeners.contains(listener)) {
			cameraDiscoveryListeners.add(listener);
		}
	}

	public void removeCameraDiscoveryListener(CameraDiscoveryListener listener) {
		if (cameraDiscoveryListeners.contains(listener)) {
			cameraDiscoveryListeners.remove(listener);
		}
	}

	/* Interface CameraDiscoveryListener */
	
	@Override
	public void onCameraDiscovered(DiscoveredCamera camera) {
		// The accepted address is cleared and saved before listeners hear of the camera, so they
		// never see an address from an earlier session.
		resetAcceptedAddress(camera);
		
		addCamera(camera);
	}
	
	@Override
	public void onCameraLost(DiscoveredCamera camera) {
		Log.d("Camera lost, ip: " + camera.getAcceptedAddress());
		removeCamera(camera);
	}
	
	@Override
	public void onCameraNetworkChanged(DiscoveredCamera camera) {
		// Same reset as on discovery; the serial set is left alone because the camera is still
		// present.
		resetAcceptedAddress(camera);
		
		// Listeners must not add or remove themselves inside these callbacks, since changing an
		// ArrayList while it is iterated throws ConcurrentModificationException.
		for (CameraDiscoveryListener listener : cameraDiscoveryListeners) {
			listener.onCameraNetworkChanged(camera);
		}
	}
	
	
	public boolean addConnectivityListener(ConnectivityListener listener) {
		// Calls the listener at once with the current WiFi state so it need not wait for a
		// broadcast; the list does not check for duplicates, and ArrayList.add always returns
		// true.
		listener.onWiFiConnectivityChanged(WiFiUtils.getCurrentWiFi(context));
		return connectivityListeners.add(listener);
	}

	public boolean removeConnectivityListener(ConnectivityListener listener) {
		return connectivityListeners.remove(listener);
	}

	public static String getCredentialsSeed() {
		return credentialsSeed;
	}

	public static String getLatestVerifiedWitSsid() {
		return latestVerifiedWitSsid;
	}

	public static void setLatestVerifiedWitSsid(String latestVerifiedWitSsid) {
		WitApplication.latestVerifiedWitSsid = latestVerifiedWitSsid;
	}

	protected void startNetworking() {
		registerConnectivityReceiver();
		// The receiver may not fire until the next network change, so discovery is started here if
		// WiFi is already up.
		if (WiFiUtils.isConnectedToWiFi(context)) {
			startDiscovery();
		}
	}

	protected void stopNetworking() {
		unregisterConnectivityReceiver();
		stopDiscovery();
	}

	private void registerConnectivityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Both actions reach the same handler, so one network change can cause several calls; each
		// call notifies listeners, then starts or stops discovery from the live WiFi state.
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notifyConnectivityListeners();
				if (WiFiUtils.isConnectedToWiFi(context)) {
					startDiscovery();
				} else {
					stopDiscovery();
				}
			}
		};
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void unregisterConnectivityReceiver() {
		// The null check and reset let stopNetworking run twice without unregisterReceiver
		// throwing IllegalArgumentException.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	private void notifyConnectivityListeners() {
		NetworkInfo wifiNetwork = WiFiUtils.getCurrentWiFi(context);
		for (ConnectivityListener listener : connectivityListeners) {
			listener.onWiFiConnectivityChanged(wifiNetwork);
		}
	}

	private void startDiscovery() {
		cameraDiscoverer.start();
	}

	private void stopDiscovery() {
		cameraDiscoverer.stop();
	}

	private void addCamera(DiscoveredCamera camera) {
		if (camera != null) {
			// Listeners are notified even when this serial was already in the set.
			deviceSerialNumbers.add(camera.getSerialNumber());

			for (CameraDiscoveryListener listener : cameraDiscoveryListeners) {
				listener.onCameraDiscovered(camera);
			}
		}
	}

	private void removeCamera(DiscoveredCamera camera) {
		// A camera whose serial is not stored is ignored, so a repeated loss reaches listeners
		// only once.
		if (camera != null && deviceSerialNumbers.contains(camera.getSerialNumber())) {
			deviceSerialNumbers.remove(camera.getSerialNumber());
			for (CameraDiscoveryListener listener : cameraDiscoveryListeners) {
				listener.onCameraLost(camera);
			}
		}
	}
	
	private void resetAcceptedAddress(DiscoveredCamera camera) {
		camera.setAcceptedAddress(null);
		camera.save();	
	}

}
