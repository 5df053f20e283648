/*
 * Holds the parameter names the WIT app requests from a camera, mixing names with and without the
 * root prefix and in differing letter case, with the * entries covering every numbered Image or
 * ImageSource group.
 */
package com.dortedex.wit.vapix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list is wrapped in an ArrayList, so unlike the fixed-size Arrays.asList view it can grow; as
 * a static field, any change is seen by every user.
 */
public class WitVapixConstants {

    /* The list of parameter values to query for using Vapix */
    public static final List<String> PARAM_PROPERTIES_LIST = new ArrayList<>(Arrays.asList(
            "properties.system.serialnumber",
            "brand.prodshortname",
            "brand.prodnbr",
            "Properties.Image.NbrOfViews",
            "ImageSource.NbrOfSources",
            "Properties.Firmware.Version",
            "Image.*.Enabled",
            "Image.*.Name",
            "Properties.Image.Resolution",
            "root.Properties.Image.*.Resolution",
            "root.ImageSource.I0.CaptureFrequency",
            "root.ImageSource.*.Video.DetectedType",
            "root.ImageSource.I0.Sensor.AspectRatio",
            "root.ImageSource.I0.Sensor.CaptureMode",
            "ImageSource.I0.CameraTiltOrientation",
            "Network.eth0.IPAddress",
            "Network.eth0.SubnetMask",
            "network.eth0.macaddress",
            "Network.BootProto",
            "Network.Resolver.ObtainFromDHCP",
            "Network.Routing.DefaultRouter",
            "Network.VolatileHostName.ObtainFromDHCP",
            "properties.imagesource.opticssetup.focus",
            "Properties.Image.Rotation",
            "root.Image.*.Appearance.Rotation",
            "root.System.CaptureFrequencySet",
            "root.System.CaptureModeSet",
            "root.System.RootPwdSet"
    ));
}
