package com.dortedex.wit.interfaces;

/**
 * LoginDialogListener
 *
 * A listener implementable by fragments and activities which invoke
 * a LoginDialogHandler to get a callback when
 * a successful login is performed.
 */
public interface LoginDialogListener {

    /**
     * Invoked when a login succeeds.
     * @param deviceId Serial number of the camera that was logged in to.
     */
    public void onSuccessfulLogin(String deviceId);

}
