/*
 * Process-wide publish/subscribe hub keyed by ApplicationEvent, with all state in static maps and
 * every public method synchronized on the class. Notifications sent while an event has no
 * listeners are cached and replayed, in order, as soon as a listener subscribes to that event. For
 * example, notify(E, a) and notify(E, b) with nobody listening both return 0 and cache [a, b];
 * subscribe(E, L) then delivers a and then b to L and empties the cache; a later notify(E, c)
 * returns 1.
 */
package com.dortedex.wit;

import com.dortedex.lib.util.Log;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.interfaces.ApplicationEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationEventBroker {
    /**
     * A single shared placeholder argument, so callers can compare against it by identity.
     */
    public static final Object emptyArgument = new Object();
    private static HashMap<ApplicationEvent, CopyOnWriteArrayList<ApplicationEventListener>> listeners = new HashMap<ApplicationEvent, CopyOnWriteArrayList<ApplicationEventListener>>();
    private static HashMap<ApplicationEvent, List<Object>> unpublishedEvents = new HashMap<ApplicationEvent, List<Object>>();
    
    public synchronized static void subscribe(ApplicationEvent event, ApplicationEventListener listener) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(event);
        
        if (eventListeners == null) {
            eventListeners = new CopyOnWriteArrayList<ApplicationEventListener>();
            listeners.put(event, eventListeners);
        }
        
        // Duplicates are not filtered, so subscribing twice makes the listener receive each event
        // twice.
        eventListeners.add(listener);
        
        Log.d("Listener: " + listener.toString() + " subscribed the event: " + event);
        
        sendCachedEvents(event);
    }
    
    public synchronized static void unsubscribe(ApplicationEvent event, ApplicationEventListener listener) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(event);
        
        if (eventListeners != null) {
            // Removes only one occurrence of the listener.
            eventListeners.remove(listener);
            
            Log.d("Listener: " + listener.toString() + " unsubscribed the event: " + event);
        }
    }
    
    /**
     * Listeners run synchronously on the caller's thread while the class lock is held; the
     * returned count is the list size after the callbacks.
     */
    public synchronized static int notify(ApplicationEvent event, Object argument) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(event);
        int numListeners = 0;
        
        if (eventListeners == null || eventListeners.isEmpty()) {
            Log.d("Currently no event listeners for: " + event);
            cacheEvent(event, argument);
        } else {
            // Iterates over a snapshot, so listeners added by a callback are not called until the
            // next notify.
            for (ApplicationEventListener listener : eventListeners) {
                listener.onEvent(event, argument);
            }
            numListeners = eventListeners.size();
        }
        
        return numListeners;
    }
    
    /**
     * Drops only the cached events; subscriptions stay.
     */
    public synchronized static void clear() {
        unpublishedEvents.clear();
    }
    
    public synchronized static boolean isSubscribing(ApplicationEvent event, ApplicationEventListener listener) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(event);
        
        return eventListeners != null && eventListeners.contains(listener);
    }
    
    private static void cacheEvent(ApplicationEvent event, Object argument) {
        List<Object> unpublishedList = unpublishedEvents.get(event);
        
        if (unpublishedList == null) {
            unpublishedList = new CopyOnWriteArrayList<Object>();
            unpublishedEvents.put(event, unpublishedList);
        }
        
        unpublishedList.add(argument);
    }
    
    private synchronized static void sendCachedEvents(ApplicationEvent event) {
        List<Object> unpublishedEventargs = unpublishedEvents.get(event);
        
        if (unpublishedEventargs != null) {
            for (Object arg : unpublishedEventargs) {
                // A listener now exists, so notify delivers the event instead of caching it again.
                notify(event, arg);
            }
            
            unpublishedEventargs.clear();
        }
    }
}
