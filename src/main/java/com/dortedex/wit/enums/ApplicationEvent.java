/*
 * Kinds of events that ApplicationEventBroker routes to subscribed listeners.
 */
package com.dortedex.wit.enums;

public enum ApplicationEvent {
    CAMERA_STATUS_CHANGED,
    CAMERA_LOGIN_ATTEMPT_COMPLETED
}
