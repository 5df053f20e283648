/*
 * Connection states of a camera, including rejected credentials and unknown connection parameters.
 */
package com.dortedex.wit.enums;

public enum CameraStatus {
    CONNECTED,
    DISCONNECTED,
    INVALID_CREDENTIALS,
    UNKNOWN_CONNECTION_PARAMS
}
