/*
 * Holds two distinct PlaybackEvent instances, told apart by reference identity.
 */
package com.fenrozo.audio;

/**
 * Playback event constants.
 */
public final class PlaybackEvents {

    public static final PlaybackEvent beginEvent = new PlaybackEvent();
    public static final PlaybackEvent endEvent = new PlaybackEvent();
}
