/*
 * When playback finishes, advances the shared PlaylistPlayer with skipToNext unless the current
 * player's stop was requested.
 */
package com.fenrozo.audio;

final class TrackEndHandler implements PlaybackListener {
    private PlaylistPlayer player;

    TrackEndHandler(PlaylistPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPlaybackFinished() {
        if (!player.currentPlayer.stopRequested) player.skipToNext();
    }
}
