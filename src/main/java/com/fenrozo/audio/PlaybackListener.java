package com.fenrozo.audio;

/**
 * Listener told by a player when its playback has finished.
 */
public interface PlaybackListener {

    /**
     * Called once a track has finished playing.
     */
    void onPlaybackFinished();
}
