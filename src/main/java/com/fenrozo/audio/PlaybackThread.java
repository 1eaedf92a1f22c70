package com.fenrozo.audio;

import javazoom.jl.decoder.JavaLayerException;

final class PlaybackThread extends Thread {

    private MusicPlayer owner;

    PlaybackThread(MusicPlayer musicPlayerInstance, String nameOfThread) {
        super(nameOfThread);
        this.owner = musicPlayerInstance;
    }

    /**
     * Waits until playback has been requested, then plays the current track.
     */
    @Override
    public final void run() {
        // Runs forever. It waits for playRequested, then plays the current track on this thread
        // until play returns.
        while (true) {
            // must wait in a loop to guard against spurious wake-ups
            synchronized (MusicPlayer.playLock) {
                while (!owner.playRequested) {
                    try {
                        // The timed wait re-checks the flag every 100 ms even if a notify is
                        // missed.
                        MusicPlayer.playLock.wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            try {
                MusicPlayer.log.info(owner.currentTrack.file.getAbsolutePath());
                AudioTrack track = owner.currentTrack;
                track.play(track.stream);
            } catch (JavaLayerException e) {
                // remove broken files and all future tracks will continue playing
                owner.removeFile(owner.currentTrack.file);
                // After the removal the following entries shift down. startPlayback then loads
                // playlist[index] fresh, which is the next track.
                owner.currentTrack = null;
                owner.startPlayback();
            }
        }
    }

}
