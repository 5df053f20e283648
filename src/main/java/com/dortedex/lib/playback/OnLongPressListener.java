package com.dortedex.lib.playback;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a long press is detected.
 */
public interface OnLongPressListener {
    /**
     * The event is the one that triggered the long press.
     */
    void onLongPress(MotionEvent event);
}
