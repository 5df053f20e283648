/*
 * Holds one camera's DHCP flag, IP address, subnet mask and default router, and stores or loads
 * them as rows of a ContentProvider table keyed by the camera serial number. save counts existing
 * rows for the serial and then either updates or inserts; delete, get and getAll work on the same
 * table through the application context's ContentResolver. The static methods lock the
 * NetworkSettings class object, and save locks the instance's runtime class, which is the same
 * monitor for a plain NetworkSettings. Every query cursor is closed in a finally block. equals and
 * hashCode compare all four fields.
 */
package com.dortedex.wit.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.util.Log;
import com.dortedex.wit.Contract;
import com.dortedex.wit.WitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the network settings of a Discovered Camera.
 */
public class NetworkSettings {
    private boolean isUsingDhcp;
    private String ipAddress;
    private String subnetMask;
    private String defaultRouterAddress;

    /**
     * Values are stored exactly as given, with no format check on the address strings, and any of
     * them may be null.
     */
    public NetworkSettings(boolean isUsingDhcp, String ipAddress,
            String subnetMask, String defaultRouterAddress) {
        this.isUsingDhcp = isUsingDhcp;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.defaultRouterAddress = defaultRouterAddress;
    }

    /**
     * Copy constructor
     */
    public NetworkSettings(NetworkSettings networkSettings) {
        // All four fields are an immutable boolean or String, so after copying, a setter call on
        // either object leaves the other unchanged.
        this.isUsingDhcp = networkSettings.isUsingDhcp;
        this.ipAddress = networkSettings.ipAddress;
        this.subnetMask = networkSettings.subnetMask;
        this.defaultRouterAddress = networkSettings.defaultRouterAddress;
    }

    /**
     * Create or update network settings in ContentProvider.
     * @return false if error occurred.
     */
    public boolean save(String cameraSerialNumber) {
        // Holding this lock across the count and the following write keeps the
        // check-then-insert-or-update from interleaving with another save, get, getAll or delete
        // on the same class, so two saves for one serial cannot both see zero rows and both
        // insert.
        synchronized (this.getClass()) {
            ContentValues row = new ContentValues();
            row.put("camera_serial_number", cameraSerialNumber);
            // The boolean is written through ContentValues; cursorToNetworkSettings reads it back
            // as an int and treats only 1 as true.
            row.put("is_using_dhcp", isUsingDhcp);
            row.put("ip_address", ipAddress);
            row.put("subnet_mask", subnetMask);
            row.put("default_router", defaultRouterAddress);
            ContentResolver resolver = WitApplication.getContext().getContentResolver();
            
            Cursor c = null;
            int numSettingsRows = 0;
            try {
                c = resolver.query(Contract.NETWORK_SETTINGS.CONTENT_URI, null, "camera_serial_number = ?", 
                        new String[] {cameraSerialNumber}, null);
                // Only the row count is needed, and the cursor is closed before any write happens.
                numSettingsRows = c.getCount();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            
            Uri insertedSettingsUri;
            // Exactly one existing row means update; zero rows, or two or more, lead to an insert,
            // so a serial that already has two rows gets a third.
            if (numSettingsRows == 1) {
                // The update must report exactly one changed row; any other count is logged and
                // returns false.
                if (resolver.update(Contract.NETWORK_SETTINGS.CONTENT_URI, row, "camera_serial_number = ?", 
                        new String[] {cameraSerialNumber}) != 1) {
                    Log.e("Error updating network settings in ContentProvider.");
                    return false;
                }
            } else {
                // A null Uri from insert is the only failure signal on this path.
                insertedSettingsUri = resolver.insert(Contract.NETWORK_SETTINGS.CONTENT_URI, row);
                if (insertedSettingsUri == null) {
                    Log.e("Error inserting network settings to ContentProvider.");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Delete network settings from the ContentProvider.
     * @return false if error occurred.
     */
    public static synchronized boolean delete(String cameraSerialNumber) {
        ContentResolver resolver = WitApplication.getContext().getContentResolver();
        int numDeleted = resolver.delete(Contract.NETWORK_SETTINGS.CONTENT_URI, 
                "camera_serial_number = ?", new String[] {cameraSerialNumber});
        // Success requires exactly one deleted row, so a serial with no stored settings returns
        // false, and so does a serial that had two rows, even though both were removed.
        if (numDeleted != 1) {
            Log.e("Error deleting network settings in ContentProvider.");
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Create a NetworkSettings instance from ContentProvider settings.
     * @param serialNumber serial number
     */
    public static synchronized NetworkSettings get(String serialNumber) {
        Cursor c = null;
        ContentResolver resolver = WitApplication.getContext().getContentResolver();
        try {
            c = resolver.query(Contract.NETWORK_SETTINGS.CONTENT_URI, null, "camera_serial_number = ?", 
                new String[] {serialNumber}, null);

            // moveToFirst is false on an empty cursor and the count check rejects duplicates, so a
            // settings object comes back only when exactly one row matches; for example, two rows
            // for one serial are logged and give null.
            if (c.moveToFirst() && c.getCount() == 1) { // If we received one set of settings...
                return cursorToNetworkSettings(c);
            } else {    // If we received none or more than one set...
                Log.e("Error finding network settings in ContentProvider, camera serial number = "
                        + serialNumber);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Create a list of NetworkSettings instances from ContentProvider settings.
     * @return list of NetworkSettings instances
     */
    public static synchronized List<NetworkSettings> getAll() {
        Cursor c = null; 
        ContentResolver resolver = WitApplication.getContext().getContentResolver();
        // This stays null rather than becoming an empty list when the table has no rows, so
        // callers must check for null.
        List<NetworkSettings> networkSettingsList = null;
        try {
            c = resolver.query(Contract.NETWORK_SETTINGS.CONTENT_URI, null/*projection*/, 
                null/*selection*/, null/*selectionArgs*/, null/*sortOrder*/);
    
            if (c.moveToFirst() && c.getCount() > 0) {
                networkSettingsList = new ArrayList<>();
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row; each pass converts the current row and then advances.
                do {
                    networkSettingsList.add(cursorToNetworkSettings(c));
                } while(c.moveToNext());
            } else {
                Log.e("Error finding any network settings in ContentProvider.");
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return networkSettingsList;
    }

    public boolean isUsingDhcp() {
        return isUsingDhcp;
    }

    public void setUsingDhcp(boolean isUsingDhcp) {
        this.isUsingDhcp = isUsingDhcp;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getDefaultRouterAddress() {
        return defaultRouterAddress;
    }

    public void setDefaultRouterAddress(String defaultRouterAddress) {
        this.defaultRouterAddress = defaultRouterAddress;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result = 31 * result + fieldHash, with 0 for null, in the
        // order router, IP, DHCP, mask. These are the same four fields that equals compares, so
        // equal objects get equal hashes.
        final int prime = 31;
        int result = 1;
        result =
                prime * result + ((defaultRouterAddress == null) ? 0 : defaultRouterAddress.hashCode());
        result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (isUsingDhcp ? 1231 : 1237);
        result = prime * result + ((subnetMask == null) ? 0 : subnetMask.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, rather than instanceof, means an instance of a subclass never
        // equals a plain NetworkSettings.
        if (getClass() != obj.getClass())
            return false;
        NetworkSettings other = (NetworkSettings) obj;
        if (defaultRouterAddress == null) {
            if (other.defaultRouterAddress != null)
                return false;
        } else if (!defaultRouterAddress.equals(other.defaultRouterAddress))
            return false;
        if (ipAddress == null) {
            if (other.ipAddress != null)
                return false;
        } else if (!ipAddress.equals(other.ipAddress))
            return false;
        if (isUsingDhcp != other.isUsingDhcp)
            return false;
        if (subnetMask == null) {
            if (other.subnetMask != null)
                return false;
        } else if (!subnetMask.equals(other.subnetMask))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "NetworkSettings [isUsingDhcp=" + isUsingDhcp
                + ", ipAddress=" + ipAddress + ", subnetMask=" + subnetMask
                + ", defaultRouterAddress=" + defaultRouterAddress + "]";
    }
    
    private static NetworkSettings cursorToNetworkSettings(Cursor c) {
        // Columns are found by name, so their order in the query result does not matter; a stored
        // DHCP value of 1 becomes true and any other value becomes false.
        boolean isUsingDhcp = (c.getInt(c.getColumnIndex("is_using_dhcp")) == 1);
        String ipAddress = c.getString(c.getColumnIndex("ip_address"));
        String subnetMask = c.getString(c.getColumnIndex("subnet_mask"));
        String defaultRouter = c.getString(c.getColumnIndex("default_router"));
        NetworkSettings settings = new NetworkSettings(isUsingDhcp, ipAddress, subnetMask, defaultRouter);
        return settings;
    }
}
