package com.dortedex.lib.playback;

/**
 * Knows the size of the media that a view shows, before the view scales or moves it.
 */
public interface ScaleAndTranslationHandler {
    int getMediaWidth();

    int getMediaHeight();
}
