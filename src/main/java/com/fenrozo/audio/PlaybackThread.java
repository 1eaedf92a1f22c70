package com.fenrozo.audio;

import javazoom.jl.decoder.JavaLayerException;

final class PlaybackThread extends Thread {

    private PlaylistPlayer owner;

    PlaybackThread(PlaylistPlayer musicPlayerInstance, String nameOfThread) {
        super(nameOfThread);
        this.owner = musicPlayerInstance;
    }

    /**
     * Waits until playback has been requested, then plays the current track.
     */
    @Override
    public final void run() {
        // Runs until interrupted. It waits for playing, then plays the current player on this
        // thread until it returns.
        while (true) {
            // must wait in a loop to guard against spurious wake-ups
            synchronized (PlaylistPlayer.playbackLock) {
                while (!owner.playing) {
                    try {
                        // The timed wait re-checks the flag every 100 ms even if a notify is
                        // missed.
                        PlaylistPlayer.playbackLock.wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

            Mp3Player player = owner.currentPlayer;
            try {
                PlaylistPlayer.log.info(player.file.getAbsolutePath());
                // A paused player resumes from the frame it had reached.
                player.playFromFrame(player.frameIndex);
            } catch (JavaLayerException e) {
                // A stop or pause closes the stream under the player: only a track that fails on
                // its own is broken.
                if (player != owner.currentPlayer || player.stopRequested) continue;
                // remove broken files and all future tracks will continue playing; they stay in
                // loadedFiles, so the next scan does not add them again
                owner.tracks.remove(player.file);
                // After the removal the following entries shift down. startPlayback then loads
                // tracks[currentIndex] fresh, which is the next track.
                owner.currentPlayer = null;
                owner.startPlayback();
            }
        }
    }

}
