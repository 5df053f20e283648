package com.dortedex.wit.interfaces;

import com.dortedex.wit.enums.ApplicationEvent;

/**
 * Receives application events; what eventArg holds depends on event.
 */
public interface ApplicationEventListener {
    void onEvent(ApplicationEvent event, Object eventArg);
}
