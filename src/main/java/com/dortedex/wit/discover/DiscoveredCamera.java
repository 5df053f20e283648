/*
 * Models a camera found on the network and keeps it in the app's content provider as one camera
 * row keyed by its lowercased serial number. save() builds the row from every field, updates it
 * when exactly one row with that serial exists and inserts it otherwise, then rewrites the video
 * source and network settings rows for the same serial. get() reads the row back through
 * cursorToCamera and reattaches the video sources and network settings, and delete() removes only
 * the camera row. save() and delete() lock on this.getClass(), and the static synchronized get()
 * locks the class object, so for plain DiscoveredCamera instances all three run one at a time.
 */
package com.dortedex.wit.discover;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.util.Log;
import com.dortedex.lib.util.StringSeparationUtils;
import com.dortedex.wit.Contract;
import com.dortedex.wit.WitApplication;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.MacAddressValidationHelper;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscoveredCamera {

    public static final String KEY = "discoveredCamera";

    private String captureFrequency;
    private String captureMode;
    /**
     * Records whether capture frequency was set; kept separately from the value, so a frequency
     * can be present (isCaptureFrequencySupported) without this flag being true.
     */
    private boolean captureFrequencySet;
    private boolean captureModeSet;
    private boolean passwordSet;
    private String name;
    private String modelName;
    private String serialNumber;
    private int port;
    private String status;
    private NetworkSettings networkSettings;
    /**
     * Host address strings of the camera. Null when the IPv4 list given to the first constructor
     * is null. Stored as one joined string by save().
     */
    private List<String> addresses;
    /**
     * setAcceptedAddress copies every non-null value into lastKnownAcceptedAddress, so that field
     * keeps the last non-null value after this one is cleared.
     */
    private String acceptedAddress;
    private String lastKnownAcceptedAddress;
    private List<VideoSource> videoSources;
    private List<Integer> rotationAngles;
    private boolean opticsSetupFocusSupported;
    private String sensorAspectRatio;
    private String firmwareVersion;
    /**
     * Only counts while firmwareVersion is null; see isOldAxisDevice().
     */
    private boolean oldAxisDevice;

    /**
     * Builds addresses from the IPv4 list through getAddressStrings. serialNumber must be
     * non-null, because toLowerCase on null throws NullPointerException. Status starts as unknown
     * and videoSources stays null until set.
     */
    public DiscoveredCamera(String name, List<Inet4Address> inet4Addresses, List<Inet6Address> inet6Addresses, int port, String serialNumber) {
        this.name = name;
        // The serial is the row key in save(), delete() and get(). get() queries with its argument
        // unchanged, so a caller must pass the lowercased form to find a row saved from here.
        this.serialNumber = serialNumber.toLowerCase(Locale.getDefault());
        this.port = port;
        this.status = Constants.CAMERA_STATUS_UNKNOWN;
        this.addresses = getAddressStrings(inet4Addresses);
    }

    /**
     * Keeps the given address list reference as is, so later changes the caller makes to that list
     * show up here and in the next save(). Also used by cursorToCamera with the split "addresses"
     * column.
     */
    public DiscoveredCamera(String name, List<String> addresses, int port, String serialNumber) {
        this.name = name;
        this.serialNumber = serialNumber.toLowerCase(Locale.getDefault());
        this.port = port;
        this.status = Constants.CAMERA_STATUS_UNKNOWN;
        this.addresses = addresses;
    }

    /**
     * Linear search that returns the first source with the matching number, or null if none
     * matches. For example, with sources numbered 1 and 2, asking for 3 gives null. videoSources
     * must be non-null, since iterating a null list throws NullPointerException.
     */
    public VideoSource getVideoSource(int videoSourceNumber) {
        for (VideoSource videoSource : videoSources) {
            if (videoSource.getVideoSourceNumber() == videoSourceNumber) {
                return videoSource;
            }
        }
        return null;
    }

    /**
     * Returns false only when the camera row update or insert fails. In that case it returns
     * before the child rows are touched. Otherwise it returns true after replacing the video
     * sources and network settings.
     */
    public boolean save() {
        synchronized (this.getClass()) {
            ContentValues values = new ContentValues();
            values.put("serial_number", serialNumber);
            values.put("name", name);
            values.put("model_name", modelName);
            values.put("port", port);
            values.put("status", status);
            // Joined into one column; cursorToCamera splits it back with
            // StringSeparationUtils.split.
            values.put("addresses", StringSeparationUtils.join(addresses));
            values.put("accepted_address", acceptedAddress);
            values.put("last_known_accepted_address", lastKnownAcceptedAddress);
            // Each angle is written through its toString method; cursorToCamera parses the pieces
            // back with Integer.parseInt.
            values.put("rotation_angles", StringSeparationUtils.joinObjects(rotationAngles, "toString"));
            // Boolean columns are read back in cursorToCamera as getInt(...) == 1.
            values.put("optics_setup_focus_supported", opticsSetupFocusSupported);
            values.put("sensor_aspect_ratio", sensorAspectRatio);
            values.put("capture_frequency", captureFrequency);
            values.put("capture_mode", captureMode);
            values.put("capture_frequency_set", captureFrequencySet);
            values.put("capture_mode_set", captureModeSet);
            values.put("password_set", passwordSet);
            values.put("firmware_version", firmwareVersion);
            values.put("old_axis_device", oldAxisDevice);

            ContentResolver contentResolver = WitApplication.getContext().getContentResolver();
            // Counts the existing rows for this serial to choose between update and insert.
            Cursor cursor = contentResolver.query(Contract.CAMERA.CONTENT_URI, null, "serial_number = ?", new String[]{serialNumber}, null);
            int count;
            try {
                count = cursor.getCount();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Only a count of exactly one takes the update path. Any other count, including zero,
            // inserts a new row.
            if (count == 1) {
                int rowCount = contentResolver.update(Contract.CAMERA.CONTENT_URI, values, "serial_number = ?", new String[]{serialNumber});
                // The update must touch exactly one row. Any other result is treated as a failure.
                if (rowCount != 1) {
                    Log.e("Error updating camera in ContentProvider.");
                    return false;
                }
            } else {
                Uri uri = contentResolver.insert(Contract.CAMERA.CONTENT_URI, values);
                if (uri == null) {
                    Log.e("Error inserting camera to ContentProvider.");
                    return false;
                }
            }
            // Deletes all stored sources for the serial before saving the current list, so the
            // stored set mirrors videoSources. A null list leaves no sources stored.
            VideoSource.deleteAll(serialNumber);
            if (videoSources != null) {
                for (VideoSource videoSource : videoSources) {
                    videoSource.save(serialNumber);
                }
            }
            // Same delete-then-save step for network settings. A null networkSettings leaves none
            // stored for this serial.
            NetworkSettings.delete(serialNumber);
            if (networkSettings != null) {
                networkSettings.save(serialNumber);
            }
        }
        return true;
    }

    /**
     * Removes only the camera row, not its video source or network settings rows. Returns false
     * when the delete count is not exactly one, for example 0 when no row has this serial.
     */
    public boolean delete() {
        synchronized (this.getClass()) {
            boolean deleted = true;
            ContentResolver contentResolver = WitApplication.getContext().getContentResolver();

            int deleteCount = contentResolver.delete(Contract.CAMERA.CONTENT_URI, "serial_number = ?", new String[]{serialNumber});
            if (deleteCount != 1) {
                Log.e("Error deleting camera in ContentProvider.");
                deleted = false;
            }
            return deleted;
        }
    }

    /**
     * Returns null and logs when the query does not give exactly one row. Otherwise it rebuilds
     * the camera from the cursor, then fills in the child data stored under the same serial.
     */
    public synchronized static DiscoveredCamera get(String serialNumber) {
        DiscoveredCamera discoveredCamera = null;
        ContentResolver contentResolver = WitApplication.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(Contract.CAMERA.CONTENT_URI, null, "serial_number = ?", new String[]{serialNumber}, null);
        try {
            // moveToFirst fails on an empty result. The count check also rejects duplicate rows,
            // so only a unique match is used.
            if (cursor.moveToFirst() && cursor.getCount() == 1) {
                discoveredCamera = cursorToCamera(cursor);
            } else {
                Log.e("Error finding camera in ContentProvider, serial number = " + serialNumber);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (discoveredCamera == null) {
            return null;
        }
        List<VideoSource> videoSources = VideoSource.getAll(serialNumber);
        // When getAll returns null, videoSources stays null, as cursorToCamera leaves it, so
        // hasVideoSources() is false.
        if (videoSources != null) {
            discoveredCamera.setVideoSources(videoSources);
        }
        // Set to whatever NetworkSettings.get returns for the serial, which may replace an earlier
        // value with null.
        discoveredCamera.setNetworkSettings(NetworkSettings.get(serialNumber));

        return discoveredCamera;
    }

    public String getCaptureFrequency() {
        return captureFrequency;
    }

    /**
     * Depends only on the value being non-null, not on captureFrequencySet.
     */
    public boolean isCaptureFrequencySupported() {
        return captureFrequency != null;
    }

    public void setCaptureFrequency(String captureFrequency) {
        this.captureFrequency = captureFrequency;
    }

    public String getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
    }

    public boolean isCaptureFrequencySet() {
        return captureFrequencySet;
    }

    public void setCaptureFrequencySet(boolean captureFrequencySet) {
        this.captureFrequencySet = captureFrequencySet;
    }

    public boolean isCaptureModeSet() {
        return captureModeSet;
    }

    public void setCaptureModeSet(boolean captureModeSet) {
        this.captureModeSet = captureModeSet;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public boolean hasVideoSources() {
        // False for both a null list and an empty list.
        return videoSources != null && !videoSources.isEmpty();
    }

    public boolean isStatusConnected() {
        // Each status check calls equals on the constant, so a null status gives false for all
        // four checks.
        return Constants.CAMERA_STATUS_CONNECTED.equals(status);
    }

    public boolean isStatusInvalidCredentials() {
        return Constants.CAMERA_STATUS_INVALID_CREDENTIALS.equals(status);
    }

    public boolean isStatusDisconnected() {
        return Constants.CAMERA_STATUS_DISCONNECTED.equals(status);
    }

    public boolean isStatusUnknown() {
        return Constants.CAMERA_STATUS_UNKNOWN.equals(status);
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public void setNetworkSettings(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public void setVideoSources(List<VideoSource> videoSources) {
        this.videoSources = videoSources;
    }

    public List<VideoSource> getVideoSources() {
        return videoSources;
    }

    public String getAcceptedAddress() {
        return acceptedAddress;
    }

    /**
     * Passing null clears only the accepted address. For example, after setting one address and
     * then null, getLastKnownAcceptedAddress still returns the first address.
     */
    public void setAcceptedAddress(String acceptedAddress) {
        this.acceptedAddress = acceptedAddress;
        if (acceptedAddress != null) {
            setLastKnownAcceptedAddress(acceptedAddress);
        }
    }

    public String getLastKnownAcceptedAddress() {
        return lastKnownAcceptedAddress;
    }

    public void setLastKnownAcceptedAddress(String lastKnownAcceptedAddress) {
        this.lastKnownAcceptedAddress = lastKnownAcceptedAddress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Lowercased like in the constructors. Changing the serial after a save makes the next save(),
     * delete() or get() use a different row.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber.toLowerCase(Locale.getDefault());
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public String getVideoSourceIdentifier(int positionClicked) {
        // Joins the serial and the position with an underscore; for example, serial "abc" and
        // position 2 give "abc_2".
        return serialNumber + "_" + positionClicked;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Needs more than one angle: [0] gives false and [0, 180] gives true. A null list also gives
     * false.
     */
    public boolean isRotationSupported() {
        return rotationAngles != null && rotationAngles.size() > 1;
    }

    public List<Integer> getRotationAngles() {
        return rotationAngles;
    }

    public void setRotationAngles(List<Integer> rotationAngles) {
        this.rotationAngles = rotationAngles;
    }

    public boolean isOpticsSetupFocusSupported() {
        return opticsSetupFocusSupported;
    }

    public void setOpticsSetupFocusSupported(boolean opticsSetupFocusSupported) {
        this.opticsSetupFocusSupported = opticsSetupFocusSupported;
    }

    public String getSensorAspectRatio() {
        return sensorAspectRatio;
    }

    public void setSensorAspectRatio(String sensorAspectRatio) {
        this.sensorAspectRatio = sensorAspectRatio;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setOldAxisDevice(boolean oldAxisDevice) {
        this.oldAxisDevice = oldAxisDevice;
    }

    /**
     * To determine if camera is a Axis device or native.
     * At this stage it only determines from serial number.
     */
    public boolean isAxisDevice() {
        return MacAddressValidationHelper.isAxisMacRange(serialNumber);
    }

    public boolean isOldAxisDevice() {
        // The stored flag only counts while no firmware version is known. Once firmwareVersion is
        // set, this returns false even if oldAxisDevice is true.
        return firmwareVersion == null && oldAxisDevice == true;
    }

    @Override
    public String toString() {
        return "DiscoveredCamera [captureFrequency=" + captureFrequency + ", captureMode=" + captureMode
                + ", captureFrequencySet=" + captureFrequencySet + ", captureModeSet=" + captureModeSet
                + ", passwordSet=" + passwordSet + ", name=" + name + ", modelName=" + modelName
                + ", serialNumber=" + serialNumber + ", port=" + port + ", status=" + status
                + ", networkSettings=" + networkSettings + ", addresses=" + addresses + ", acceptedAddress="
                + acceptedAddress + ", lastKnownAcceptedAddress=" + lastKnownAcceptedAddress + ", videoSources="
                + videoSources + ", rotationAngles=" + rotationAngles + ", opticsSetupFocusSupported=" + opticsSetupFocusSupported
                + ", sensorAspectRatio=" + sensorAspectRatio + ", firmwareVersion=" + firmwareVersion + ", oldAxisDevice=" + oldAxisDevice + "]";
    }

    /**
     * Uses the same fields as equals with the usual 31 multiplier, and 1231 or 1237 for booleans.
     * A field added to one method must be added to the other to keep equal objects at equal
     * hashes. Because every field is mutable, the hash changes when any field is set.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((acceptedAddress == null) ? 0 : acceptedAddress.hashCode());
        result = prime * result + ((addresses == null) ? 0 : addresses.hashCode());
        result = prime * result + ((captureFrequency == null) ? 0 : captureFrequency.hashCode());
        result = prime * result + (captureFrequencySet ? 1231 : 1237);
        result = prime * result + ((captureMode == null) ? 0 : captureMode.hashCode());
        result = prime * result + (captureModeSet ? 1231 : 1237);
        result = prime * result + ((firmwareVersion == null) ? 0 : firmwareVersion.hashCode());
        result = prime * result + ((lastKnownAcceptedAddress == null) ? 0 : lastKnownAcceptedAddress.hashCode());
        result = prime * result + ((modelName == null) ? 0 : modelName.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((networkSettings == null) ? 0 : networkSettings.hashCode());
        result = prime * result + (oldAxisDevice ? 1231 : 1237);
        result = prime * result + (opticsSetupFocusSupported ? 1231 : 1237);
        result = prime * result + (passwordSet ? 1231 : 1237);
        result = prime * result + port;
        result = prime * result + ((rotationAngles == null) ? 0 : rotationAngles.hashCode());
        result = prime * result + ((sensorAspectRatio == null) ? 0 : sensorAspectRatio.hashCode());
        result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((videoSources == null) ? 0 : videoSources.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass is never equal to a plain
        // DiscoveredCamera.
        if (getClass() != obj.getClass())
            return false;
        DiscoveredCamera other = (DiscoveredCamera) obj;
        if (acceptedAddress == null) {
            if (other.acceptedAddress != null)
                return false;
        } else if (!acceptedAddress.equals(other.acceptedAddress))
            return false;
        if (addresses == null) {
            if (other.addresses != null)
                return false;
        } else if (!addresses.equals(other.addresses))
            return false;
        if (captureFrequency == null) {
            if (other.captureFrequency != null)
                return false;
        } else if (!captureFrequency.equals(other.captureFrequency))
            return false;
        if (captureFrequencySet != other.captureFrequencySet)
            return false;
        if (captureMode == null) {
            if (other.captureMode != null)
                return false;
        } else if (!captureMode.equals(other.captureMode))
            return false;
        if (captureModeSet != other.captureModeSet)
            return false;
        if (firmwareVersion == null) {
            if (other.firmwareVersion != null)
                return false;
        } else if (!firmwareVersion.equals(other.firmwareVersion))
            return false;
        if (lastKnownAcceptedAddress == null) {
            if (other.lastKnownAcceptedAddress != null)
                return false;
        } else if (!lastKnownAcceptedAddress.equals(other.lastKnownAcceptedAddress))
            return false;
        if (modelName == null) {
            if (other.modelName != null)
                return false;
        } else if (!modelName.equals(other.modelName))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (networkSettings == null) {
            if (other.networkSettings != null)
                return false;
        } else if (!networkSettings.equals(other.networkSettings))
            return false;
        if (oldAxisDevice != other.oldAxisDevice)
            return false;
        if (opticsSetupFocusSupported != other.opticsSetupFocusSupported)
            return false;
        if (passwordSet != other.passwordSet)
            return false;
        if (port != other.port)
            return false;
        if (rotationAngles == null) {
            if (other.rotationAngles != null)
                return false;
        } else if (!rotationAngles.equals(other.rotationAngles))
            return false;
        if (sensorAspectRatio == null) {
            if (other.sensorAspectRatio != null)
                return false;
        } else if (!sensorAspectRatio.equals(other.sensorAspectRatio))
            return false;
        if (serialNumber == null) {
            if (other.serialNumber != null)
                return false;
        } else if (!serialNumber.equals(other.serialNumber))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (videoSources == null) {
            if (other.videoSources != null)
                return false;
        } else if (!videoSources.equals(other.videoSources))
            return false;
        return true;
    }

    /**
     * Null input gives null, so the addresses field stays null. An empty list gives an empty list.
     * Each address becomes its textual form from getHostAddress.
     */
    private List<String> getAddressStrings(List<Inet4Address> addresses) {
        List<String> addressStrings = null;
        if (addresses != null) {
            addressStrings = new ArrayList<String>();
            for (Inet4Address address : addresses) {
                addressStrings.add(address.getHostAddress());
            }
        }
        return addressStrings;
    }

    /**
     * Expects the cursor to be positioned on a camera row. Rotation tokens that are not integers
     * are skipped with a warning; for example, tokens "0", "x", "180" give [0, 180]. When split
     * returns null, the angle list is empty rather than null.
     */
    private static DiscoveredCamera cursorToCamera(Cursor cursor) {
        String rotationAnglesString = cursor.getString(cursor.getColumnIndex("rotation_angles"));
        List<String> rotationAnglesStrings = StringSeparationUtils.split(rotationAnglesString);
        List<Integer> rotationAngles = new ArrayList<Integer>();
        int rotationAngle;
        if (rotationAnglesStrings != null) {
            for (String rotationAngleString : rotationAnglesStrings) {
                try {
                    rotationAngle = Integer.parseInt(rotationAngleString);
                    rotationAngles.add(rotationAngle);
                } catch (NumberFormatException e) {
                    Log.w("Invalid rotation angle format: " + rotationAngleString);
                }
            }
        }

        // Goes through the string-address constructor, which lowercases the stored serial again
        // and sets status to unknown until the next line overwrites it.
        DiscoveredCamera discoveredCamera = new DiscoveredCamera(
                cursor.getString(cursor.getColumnIndex("name")),
                StringSeparationUtils.split(cursor.getString(cursor.getColumnIndex("addresses"))),
                cursor.getInt(cursor.getColumnIndex("port")),
                cursor.getString(cursor.getColumnIndex("serial_number"))
        );
        discoveredCamera.setModelName(cursor.getString(cursor.getColumnIndex("model_name")));
        discoveredCamera.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        discoveredCamera.setAcceptedAddress(cursor.getString(cursor.getColumnIndex("accepted_address")));
        // Must run after setAcceptedAddress, which also writes lastKnownAcceptedAddress. Setting
        // the stored column last keeps the saved value instead of the accepted address.
        discoveredCamera.setLastKnownAcceptedAddress(cursor.getString(cursor.getColumnIndex("last_known_accepted_address")));
        discoveredCamera.setRotationAngles(rotationAngles);
        // Any stored integer other than 1 reads back as false.
        discoveredCamera.setOpticsSetupFocusSupported(cursor.getInt(cursor.getColumnIndex("optics_setup_focus_supported")) == 1);
        discoveredCamera.setSensorAspectRatio(cursor.getString(cursor.getColumnIndex("sensor_aspect_ratio")));
        discoveredCamera.setCaptureFrequency(cursor.getString(cursor.getColumnIndex("capture_frequency")));
        discoveredCamera.setCaptureMode(cursor.getString(cursor.getColumnIndex("capture_mode")));
        discoveredCamera.setCaptureFrequencySet(cursor.getInt(cursor.getColumnIndex("capture_frequency_set")) == 1);
        discoveredCamera.setCaptureModeSet(cursor.getInt(cursor.getColumnIndex("capture_mode_set")) == 1);
        discoveredCamera.setPasswordSet(cursor.getInt(cursor.getColumnIndex("password_set")) == 1);
        discoveredCamera.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("firmware_version")));
        discoveredCamera.setOldAxisDevice(cursor.getInt(cursor.getColumnIndex("old_axis_device")) == 1);
        return discoveredCamera;
    }
}
