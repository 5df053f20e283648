package com.dortedex.wit.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.lib.util.CryptoHelper;
import com.dortedex.lib.util.CryptoPrefsHelper;
import com.dortedex.wit.R;
import com.dortedex.wit.discover.DiscoveredCamera;

/**
 * SharedPreferences API wrapper class for getting and saving passwords.
 */
public class CredentialsPrefsHelper extends CryptoPrefsHelper {

    private static final String CREDENTIALS_PREFS_NAME = "credentials_prefs_file";
    private String seed;
    private static final String KEY_MASTER_CREDENTIALS = "masterCredentials";

    public CredentialsPrefsHelper(Context context) {
        // The same resource string is passed to the parent and kept as seed, so stored keys and
        // values stay readable only while that string is unchanged.
        super(context, CREDENTIALS_PREFS_NAME, context.getString(R.string.app_comic_url));
        seed = context.getString(R.string.app_comic_url);
    }

    /**
     * Using encryption from the CryptoPrefsHelper, store password in SharedPreferences file with a
     * key calculated from the device's serialNumber.
     *
     * @param device DiscoveredCamera device.
     * @param password New password for the device.
     * @return True if succeeded in storing password, otherwise false.
     */
    public boolean setPassword(DiscoveredCamera device, String password) {
        // commit() writes synchronously and returns whether the write succeeded, which is why its
        // result is returned.
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, getEncryptedDeviceKey(device), password);
        return editor.commit();
    }

    /**
     * Removes password from SharedPreferences for camera.
     *
     * @param device DiscoveredCamera device.
     * @return True if successfully removed password, otherwise false.
     */
    public boolean removePassword(DiscoveredCamera device) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key is derived the same way as in setPassword, so removal only hits an entry stored
        // under the current seed and serial number.
        editor.remove(getEncryptedDeviceKey(device));
        return editor.commit();
    }

    /**
     * Store master password.
     * @param password Master password.
     * @return True if master password was successfully stored.
     */
    public boolean setMasterPassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, getEncryptedMasterKey(), password);
        return editor.commit();
    }


    /**
     * Using decryption from the CryptoPrefsHelper, fetch password from SharedPreferences file
     * with a key calculated from the device's serialNumber.
     *
     * @param device DiscoveredCamera device.
     * @return Stored password.
     */
    public String getPassword(DiscoveredCamera device) {
        return getEncrypted(getEncryptedDeviceKey(device));
    }

    /**
     * Returns the master password stored by setMasterPassword, decrypted with the same derived
     * key.
     */
    public String getMasterPassword() {
        return getEncrypted(getEncryptedMasterKey());
    }

    /**
     * Keys are stored encrypted rather than as raw serial numbers, so the preferences file does
     * not list which cameras have passwords; the derived key must be reproducible, or stored
     * entries can no longer be found.
     */
    private String getEncryptedDeviceKey(DiscoveredCamera device) {
        return CryptoHelper.encrypt(seed, device.getSerialNumber());
    }

    private String getEncryptedMasterKey() {
        return CryptoHelper.encrypt(seed, KEY_MASTER_CREDENTIALS);
    }
}
