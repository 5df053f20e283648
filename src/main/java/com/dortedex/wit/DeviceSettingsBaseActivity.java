/*
 * Subclasses supply the list view, the adapter and the reload logic; init reads the device id from
 * the launching intent, titles the screen with the camera's name and binds the list to the adapter
 * with this activity as click listener. Data is reloaded on every resume and on each completed
 * camera login, which arrives only between onStart and onStop while subscribed.
 */
package com.dortedex.wit;

import android.view.View;
import android.widget.ExpandableListView;

import com.dortedex.lib.ui.SectionListView;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.helpers.DeviceSettingsAdapterHelper;
import com.dortedex.wit.helpers.IntentHelper;
import com.dortedex.wit.interfaces.ApplicationEventListener;
import com.dortedex.wit.settings.DeviceSettingsAdapter;

/**
 * Abstract base class for activities that display properties of a device
 * in a sectioned list.
 */
public abstract class DeviceSettingsBaseActivity extends BaseActivity implements ApplicationEventListener,
		ExpandableListView.OnChildClickListener {
	protected DeviceSettingsAdapter adapter;
	protected DeviceSettingsAdapterHelper adapterHelper;
	protected SectionListView listView;

	protected IntentHelper intentHelper;
	protected String deviceId;

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unsubscribe in onStop, so events are handled only while the activity is
		// visible.
		ApplicationEventBroker.subscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from another screen always shows fresh values.
		reloadAdapterData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationEventBroker.unsubscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
	}

	@Override
	public void onEvent(ApplicationEvent event, Object eventArg) {
		if (event == ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED) {
			// Reloads after any camera's login, not only this device's.
			reloadAdapterData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
		// By default no child click is handled.
		return false;
	}

	protected abstract DeviceSettingsAdapter createAdapter();

	protected abstract SectionListView getListView();

	protected abstract void reloadAdapterData();

	/**
	 * Subclasses call this after setContentView; deviceId must be set before the adapter helper is
	 * built and the list is wired.
	 */
	protected void init() {
		deviceId = getIntent().getStringExtra(DiscoveredCamera.KEY);
		setTitle(DiscoveredCamera.get(deviceId).getName());
		adapterHelper = new DeviceSettingsAdapterHelper(this, deviceId);
		intentHelper = new IntentHelper();
		setupListView();
	}

	protected void setupListView() {
		listView = getListView();
		// The adapter is created after adapterHelper exists, since the subclass builds it from
		// that helper.
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	}
}
