/*
 * Validates IPv4 address and subnet mask strings and builds dotted prefixes from them. Every
 * method goes through getAddressParts, which turns a four-part dotted string into four integers or
 * returns null when the string doesn't match. The three public range getters look up a
 * NetworkSettings getter by reflection and pass it to getAllRanges. getAllRanges calls that getter
 * on each stored NetworkSettings and cuts each result to a prefix of 3 or 4 parts.
 */
package com.dortedex.wit.helpers;

import com.dortedex.wit.camera.NetworkSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkAddressHelper {

    /**
     * Each part can be one to three digits, so values from 0 to 999 match here; validateAddress
     * rejects values above 255.
     */
    private static final Pattern ADDRESS_PATTERN = Pattern.compile(
            "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    private static final int RANGE_COUNT_IP_ADDRESS = 3;
    private static final int RANGE_COUNT_SUBNET_MASK = 4;
    private static final int RANGE_COUNT_DEFAULT_ROUTER_ADDRESS = 4;

    private static final int MAX_RANGE_COUNT = 4;

    public boolean validateAddress(final String address) {
        List<Integer> addressList = getAddressParts(address);
        if (addressList != null && addressList.size() == MAX_RANGE_COUNT) {
            for (Integer value : addressList) {
                // The pattern only allows digits, so a value can never be negative. In practice
                // this rejects parts such as 256 or 999.
                if ((value < 0) || (value > 255)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getFirstAddressRanges(String address, int rangeLength) {
        List<Integer> addressParts = getAddressParts(address);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < rangeLength; i++) {
            stringBuilder.append(addressParts.get(i));
            // A dot is added after every part except a fourth one. Length 3 gives "a.b.c." and
            // length 4 gives "a.b.c.d".
            if (i + 1 < MAX_RANGE_COUNT) {
                stringBuilder.append(".");
            }
        }
        return stringBuilder.toString();
    }

    public boolean validateSubnetMaskBits(final String subnetMask) {
        List<Integer> subnetMaskArray = getAddressParts(subnetMask);
        int subnet = subnetMaskArray.get(0) << 24 | subnetMaskArray.get(1) << 16 |
                        subnetMaskArray.get(2) << 8 | subnetMaskArray.get(3);

        int initialBit = 0x80000000;
        boolean foundZero = false;

        if ((initialBit & subnet) == 0) {
            return false;
        }

        // A valid mask has no set bit after the first cleared bit
        for (int i = 30; i >= 0; i--) {
            if ((1 << i & subnet) != 0) {
                if (foundZero) {
                    return false;
                }
            } else {
                foundZero = true;
            }
        }

        return foundZero;
    }

    public List<String> getAllIpAddressRanges() {
        List<String> ipAddressRange = null;
        try {
            ipAddressRange = getAllRanges(NetworkSettings.class.getMethod("getIpAddress"),
                    RANGE_COUNT_IP_ADDRESS);
        } catch (NoSuchMethodException e) {
            // Do nothing
        }
        // If the getter can't be found, null is returned rather than an empty list.
        return ipAddressRange;
    }

    public List<String> getAllSubnetMaskRanges() {
        List<String> ipAddressRange = null;
        try {
            ipAddressRange = getAllRanges(NetworkSettings.class.getMethod("getSubnetMask"),
                    RANGE_COUNT_SUBNET_MASK);
        } catch (NoSuchMethodException e) {
            // Do nothing
        }
        return ipAddressRange;
    }

    public List<String> getAllDefaultRouterAddressRanges() {
        List<String> ipAddressRange = null;
        try {
            ipAddressRange = getAllRanges(NetworkSettings.class.getMethod(
                    "getDefaultRouterAddress"), RANGE_COUNT_DEFAULT_ROUTER_ADDRESS);
        } catch (NoSuchMethodException e) {
            // Do nothing
        }
        return ipAddressRange;
    }

    /**
     * Invokes the given getter on every NetworkSettings and keeps each distinct prefix once.
     * Entries whose getter throws or whose value is no address are skipped.
     */
    private List<String> getAllRanges(Method m, int rangeCount) {
        // A null or malformed value makes getAddressParts return null or throw. The exception that
        // follows is caught below, and that entry is left out.
        List<NetworkSettings> networkSettingsList = NetworkSettings.getAll();
        Set<String> ipAddressSubnets = new HashSet<>();
        for (NetworkSettings networkSettings : networkSettingsList) {
            String networkSubnet;
            try {
                networkSubnet = (String) m.invoke(networkSettings);
                ipAddressSubnets.add(getFirstAddressRanges(networkSubnet, rangeCount));
            } catch (Exception e) {
                continue;
            }
        }
        // The list order is not fixed, because the values come out of a HashSet.
        return new ArrayList<String>(ipAddressSubnets);
    }

    private List<Integer> getAddressParts(final String address) {
        List<Integer> addressList = new ArrayList<>();
        Matcher matcher = ADDRESS_PATTERN.matcher(address);
        if (matcher.find()) {
            try {
                for (int i = 1; i <= MAX_RANGE_COUNT; i++) {
                    addressList.add(Integer.parseInt(matcher.group(i)));
                }
            } catch (NumberFormatException nfe) {
                return null;
            }
        } else {
            return null;
        }
        return addressList;
    }

}
