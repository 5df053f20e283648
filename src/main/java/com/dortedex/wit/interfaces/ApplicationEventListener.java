package com.dortedex.wit.interfaces;

import com.dortedex.wit.enums.ApplicationEvent;

/**
 * Receives application events; what event holds depends on type.
 */
public interface ApplicationEventListener {
    void onEvent(ApplicationEvent type, Object event);
}
