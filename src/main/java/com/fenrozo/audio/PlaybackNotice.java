/*
 * Declares an empty final class that holds no state and has no methods.
 */
package com.fenrozo.audio;

public final class PlaybackNotice {
}
