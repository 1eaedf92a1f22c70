package com.fenrozo.audio;

/**
 * Specific playback events. Instances can be compared with ==.
 */
public final class PlaybackEvent {
}
