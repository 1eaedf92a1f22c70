package com.fenrozo.audio;

final class PlaybackListener implements PlaybackEventListener {

    private MusicPlayer owner;

    PlaybackListener(MusicPlayer musicPlayerInstance) {
        this.owner = musicPlayerInstance;
    }

    /**
     * Skips to the next song if the current track was ended, not paused.
     */
    @Override
    public final void onTrackEnded() {
        // Only a track that ended without being paused moves on to the next one.
        if (!owner.currentTrack.paused) {
            owner.skipToNext();
        }
    }

}
