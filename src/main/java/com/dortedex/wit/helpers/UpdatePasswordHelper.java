package com.dortedex.wit.helpers;

import android.content.Context;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.wit.R;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.vapix.VapixPasswordUpdater;

public class UpdatePasswordHelper {

    private static final int PASSWORD_CHARACTER_MIN_VALUE = 32;
    private static final int PASSWORD_CHARACTER_MAX_VALUE = 126;
    private static final int PASSWORD_MAX_LENGTH = 64;
    private static final int PASSWORD_MIN_LENGTH = 4;

    private CredentialsPrefsHelper credentialsPrefsHelper;
    private TaskCancellation cancellation;
    private String deviceId;
    private Context context;

    private VapixPasswordUpdater.UpdatePasswordListener listener;

    public UpdatePasswordHelper(String deviceId, Context context, VapixPasswordUpdater.UpdatePasswordListener listener) {
        this.context = context;
        this.deviceId = deviceId;
        this.listener = listener;
        credentialsPrefsHelper = new CredentialsPrefsHelper(context);
    }

    /**
     * Executes a request to change the password.
     * @param password the new password.
     */
    public void executeChangePasswordRequest(String password) {
        //Cancel any ongoing request.
        cancelRequest();

        cancellation = new TaskCancellation();
        DiscoveredCamera device = DiscoveredCamera.get(deviceId);

        // Always authenticates as "root" with the stored password and asks the device to change it
        // to the new one.
        VapixPasswordUpdater vapixPasswordUpdater = new VapixPasswordUpdater(device,
                Constants.DEFAULT_USER_NAME,
                credentialsPrefsHelper.getPassword(device),
                password,
                cancellation, listener
        );

        vapixPasswordUpdater.execute();
    }

    /**
     * Cancels any ongoing change password request.
     */
    public void cancelRequest() {
        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    /**
     * Validates the password submitted by the user. Returns true if and only if the password contains
     * allowed characters (between PASSWORD_CHARACTER_MIN_VALUE and PASSWORD_CHARACTER_MAX_VALUE
     * inclusive), the password length is between PASSWORD_MIN_LENGTH and PASSWORD_MAX_LENGTH,
     * and the two password inputs are equal.
     * @param pwd First password input.
     * @param confirmPwd Second password input.
     * @return boolean reflecting the validity of the inputs.
     */
    public boolean isPasswordValid(String pwd, String confirmPwd) {
        return getPasswordErrorMessage(pwd, confirmPwd) == null;
    }

    /**
     * Determines if the supplied passwords are valid. Equivalent to isPasswordValid(...), but
     * instead of only returning a boolean reflecting validity, it generates an appropriate error
     * message if an error is detected.
     * @param pwd First password input.
     * @param confirmPwd Second password input.
     * @return String containing appropriate error message if an input is invalid, otherwise null.
     */
    public String getPasswordErrorMessage(String pwd, String confirmPwd) {
        // Mismatch is reported before any other check; otherwise a bad character is reported
        // before length errors.
        if (pwd.equals(confirmPwd)) {
            for (int i = 0; i < pwd.length(); i++) {
                // Each UTF-16 char must be printable ASCII, space (32) through tilde (126); the
                // offending code is passed into the message format.
                int c = pwd.charAt(i);
                if (c < PASSWORD_CHARACTER_MIN_VALUE || c > PASSWORD_CHARACTER_MAX_VALUE) {
                    return String.format(context.getString(R.string.error_password_invalid_character), c);
                }
            }
            // Length counts chars, so 4 to 64 inclusive is accepted.
            if (pwd.length() < PASSWORD_MIN_LENGTH) {
                return context.getString(R.string.error_password_too_short);
            }
            if (pwd.length() > PASSWORD_MAX_LENGTH) {
                return context.getString(R.string.error_password_too_long);
            }
        } else {
            return context.getString(R.string.error_password_mismatch);
        }
        return null; //No errors found.
    }
}
