package com.dortedex.wit.settings;

/**
 * One row of a device settings list: what it stands for, its title and its value.
 */
public class DeviceSettingsAdapterItem {

    public enum Type {
        NETWORK,
        PASSWORD,
        CAPTURE_FREQUENCY,
        CAPTURE_MODE,
        ADVANCED_SETUP,
        UNSELECTABLE,
        DHCP,
        IP_ADDRESS,
        SUBNET_MASK,
        DEFAULT_ROUTER
    }

    private Type type;
    private String title;
    private String value;

    public DeviceSettingsAdapterItem(Type type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Every row but an UNSELECTABLE one can be tapped.
     */
    public boolean isSelectable() {
        return type != Type.UNSELECTABLE;
    }
}
