/*
 * Logs in to discovered cameras by working through their network addresses and, for each address,
 * a short list of password candidates. Each attempt is an asynchronous parameter fetch whose
 * LoginResponseHandler calls loginToCamera again when there is no response or the password is
 * rejected, so these methods form a retry loop. Per-camera state is kept in two maps keyed by
 * serial number: the untried addresses and the password iterator for the current address. The loop
 * ends in one of three ways: a CONNECTED report from the handler, INVALID_CREDENTIALS when the
 * passwords for an answering address run out, or DISCONNECTED when no address is left.
 */
package com.dortedex.wit.handlers;

import android.content.Context;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.CameraStatus;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.vapix.WitVapixConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;

public class LoginExecutor {

	private LoginResultManager loginResultManager;
	private TaskCancellation cancellation;
	private CredentialsPrefsHelper credentialsPrefsHelper;
	private String devicePassword;

	/**
	 * Untried addresses per serial number; each attempt on a new address removes it from the front
	 * of its list.
	 */
	private Map<String, List<String>> cameraAddressMap = new HashMap<String, List<String>>();
	/**
	 * Password iterator for the address being tried; each attempt consumes one element, and
	 * starting on a new address replaces the iterator.
	 */
	private Map<String, Iterator<String>> passwordCandidatesMap = new HashMap<String, Iterator<String>>();

	public LoginExecutor(Context context, TaskCancellation cancellation) {
		this.cancellation = cancellation;
		this.credentialsPrefsHelper = new CredentialsPrefsHelper(context);
	}

	public LoginExecutor(Context context, TaskCancellation cancellation, String devicePassword) {
		this(context, cancellation);
		this.devicePassword = devicePassword;
	}


	public void startLogin(List<DiscoveredCamera> cameras) {
		for (DiscoveredCamera camera : cameras) {
			startLogin(camera);
		}
	}

	public void startLogin(DiscoveredCamera camera) {
		// Devices that are not Axis devices are skipped without any status report.
		if (camera.isAxisDevice()) {
			// The address list is built only while no address has answered; once one has,
			// loginToCamera keeps using that address.
			if (camera.getAcceptedAddress() == null) {
				setupCameraAddresses(camera);
			}

			loginToCamera(camera);
		}
	}

	/**
	 * Replaces the candidates with this single password, so its failure yields no next candidate
	 * and ends in INVALID_CREDENTIALS. If no address has answered yet and untried addresses
	 * remain, loginToCamera resets the candidates and this password is not the one tried.
	 */
	public void loginToCamera(DiscoveredCamera camera, String password) {
		this.setPasswordCandidate(camera, password);
		this.loginToCamera(camera);
	}

	/**
	 * Only untried addresses are counted; password candidates left for the current address do not
	 * make this true.
	 */
	public boolean hasMoreLoginAttempts(DiscoveredCamera camera) {
		List<String> addresses = cameraAddressMap.get(camera.getSerialNumber());
		return addresses != null && !addresses.isEmpty() && addresses.size() > 0;
	}

	public void loginToCamera(DiscoveredCamera camera) {

		List<String> addresses = cameraAddressMap.get(camera.getSerialNumber());

		String address = camera.getAcceptedAddress();
		// An address that has answered takes precedence. Moving on to a new address restarts the
		// password list from its first entry.
		if (address == null && addresses != null && !addresses.isEmpty()) {
			address = addresses.remove(0);
			this.resetPasswordCandidates(camera);
		}

		if (address == null) {
			// No password was tried, and this may come before any attempt of this executor.
			new LoginResultManager(null).reportStatus(camera, CameraStatus.DISCONNECTED);
		} else {
			String password = nextPasswordCandidate(camera);
			loginResultManager = new LoginResultManager(password);

			// A null password means every candidate was tried on this address.
			if (password == null) {
				loginResultManager.reportStatus(camera, CameraStatus.INVALID_CREDENTIALS);
			} else {
				VapixClient client = new VapixClient(address, camera.getPort(), Constants.VAPIX_REQUEST_TIMEOUT, true, new UsernamePasswordCredentials(Constants.DEFAULT_USER_NAME, password));
				// The handler gets this attempt's result manager, and through it the tried
				// password, so a success can store that password.
				client.fetchParametersAsync(WitVapixConstants.PARAM_PROPERTIES_LIST, new LoginResponseHandler(loginResultManager, this, camera, address), cancellation);
			}
		}
	}

	private void setupCameraAddresses(DiscoveredCamera camera) {
		List<String> addressList = new ArrayList<String>();
		for (String address : camera.getAddresses()) {
			addressList.add(address);
		}
		// A new list is built so that removing tried addresses leaves the camera's own address
		// collection untouched.
		cameraAddressMap.put(camera.getSerialNumber(), addressList);
	}

	private String nextPasswordCandidate(DiscoveredCamera camera) {
		Iterator<String> passwordCandidatesIterator = passwordCandidatesMap.get(camera.getSerialNumber());

		if (passwordCandidatesIterator == null) {
			passwordCandidatesIterator = resetPasswordCandidates(camera);
		}

		if (passwordCandidatesIterator.hasNext()) {
			return passwordCandidatesIterator.next();
		} else {
			return null;
		}
	}

	/**
	 * Candidates in try order are the password stored for this camera, the default password, then
	 * the master password, and missing ones are skipped. With none stored there is one attempt,
	 * and with both stored there are three.
	 */
	private Iterator<String> createPasswordCandidatesIterator(DiscoveredCamera camera) {
		List<String> passwords = new ArrayList<String>();

		String password = credentialsPrefsHelper.getPassword(camera);
		if (password != null) {
			passwords.add(password);
		}

		passwords.add(Constants.DEFAULT_PASSWORD);

		password = credentialsPrefsHelper.getMasterPassword();
		if (password != null) {
			passwords.add(password);
		}

		return passwords.iterator();
	}

	private Iterator<String> resetPasswordCandidates(DiscoveredCamera camera) {
		Iterator<String> passwordCandidateIterator;
		passwordCandidateIterator = createPasswordCandidatesIterator(camera);
		passwordCandidatesMap.put(camera.getSerialNumber(), passwordCandidateIterator);
		return passwordCandidateIterator;
	}

	private void setPasswordCandidate(DiscoveredCamera camera, String password) {
		this.passwordCandidatesMap.put(camera.getSerialNumber(), Arrays.asList(password).iterator());
	}

}
