package com.dortedex.lib.playback;

/**
 * Interface definition for a callback to be invoked when a tap is detected.
 */
public interface OnTapListener {
    /**
     * Unlike a long press, a tap passes no event, so listeners get no coordinates.
     */
    void onTap();
}
