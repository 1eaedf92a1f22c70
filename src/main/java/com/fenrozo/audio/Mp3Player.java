package com.fenrozo.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

import app.settings.SettingsManager;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;

/**
 * MP3 Player class
 */
public final class Mp3Player {

    /**
     * Bistream that is to be played.
     */
    private Bitstream stream;

    /**
     * Used to decode the MP3-frames.
     */
    private Decoder decoder;

    /**
     * Used to play decoded MP3 audio.
     */
    private AudioDevice audioDevice;

    /**
     * Flag used to signal when to stop playback.
     */
    boolean stopRequested = false;

    /**
     * Listener which will handle certain playback events.
     */
    private final PlaybackListener listener;

    /**
     * The index of this frame in the file.
     */
    int frameIndex;

    /**
     * The MP3 file to play.
     */
    final File file;

    /**
     * Creates a new player for a specific file. Does not start the player.
     *
     * @param aFile the MP3 file.
     */
    public Mp3Player(final File aFile, final PlaybackListener listener) {
        file = aFile;
        this.listener = listener;
    }

    /**
     * Signal playback to terminate.
     */
    public final void stop() {
        // Sets the flag the main loop polls and closes the device. After this, playFromFrame skips
        // the flush and the finished callback, since audioDevice is null.
        stopRequested = true;
        closeResources();
    }

    /**
     * Plays from the requested frame on, starting 52 frames early.
     *
     * @param frame the frame to start playback at.
     * @return <code>false</code> if playback was stopped or the stream ran out of frames.
     * @throws JavaLayerException if the file cannot be opened or decoded.
     */
    public final boolean playFromFrame(final int frame) throws JavaLayerException {
        try {
            stream = new Bitstream(new FileInputStream(this.file));
        } catch (IOException ex) {
            throw new JavaLayerException(ex.getMessage());
        }

        // A stop from another thread nulls the field at any time; this thread keeps its own
        // reference.
        AudioDevice device = FactoryRegistry.systemRegistry().createAudioDevice();
        audioDevice = device;
        decoder = new Decoder();
        device.open(decoder);
        // Re-reads ds.audio.volume each time playback starts.
        applyVolumeToMixers();

        boolean ret = true;

        // Clears a stop left from an earlier run so it does not end this one.
        stopRequested = false;

        frameIndex = 0;

        // skip frames up to the start position
        while (ret && frameIndex < (frame - 52)) {
            boolean frameRead = false;
            if (stream.readFrame() != null) {
                stream.closeFrame();
                frameRead = true;
            }
            ret = frameRead;
            frameIndex++;
        }

        if (listener != null) {
            device.getPosition();
        }

        // main loop
        while (ret && frameIndex < Integer.MAX_VALUE) {
            // Other thread may have called stop();
            //noinspection ConstantConditions
            if (stopRequested) {
                ret = false;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                    Thread.currentThread().interrupt();
                }

            } else {
                ret = decodeNextFrame();
                frameIndex++;
            }
        }

        if (audioDevice != null) {
            device.getPosition();
            // Blocks until written samples have played before closing.
            device.flush();

            // Same monitor as the write in decodeNextFrame, so the device is not closed during a
            // write. A stop during the flush has closed the device already: the track did not
            // end by itself then.
            boolean ended;
            synchronized (this) {
                ended = audioDevice != null;
                closeResources();
            }

            if (listener != null && ended) {
                listener.onPlaybackFinished();
            }
        }

        // Normally false, because the loop exits by setting ret to false.
        return ret;
    }

    /**
     * Applies the master volume to a systems sound mixer.
     */
    public static void applyVolumeToMixers() {
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            final Mixer mixer = AudioSystem.getMixer(mixerInfo);

            // Opens each target line of every mixer just long enough to set its volume. Lines that
            // cannot be opened are skipped.
            Arrays.stream(mixer.getTargetLineInfo()).forEach(mixerTargetLineInfo -> {
                try {
                    if (mixer.isLineSupported(mixerTargetLineInfo)) {
                        Line line = mixer.getLine(mixerTargetLineInfo);
                        line.open();

                        if (line.isControlSupported(FloatControl.Type.VOLUME)) {
                            FloatControl volCtrl = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
                            // Maps 0-100 linearly onto the control range: min 0, max 65536 at 75
                            // gives 49152. A value outside 0-100 makes setValue throw
                            // IllegalArgumentException.
                            int volumePercent = Integer.parseInt(SettingsManager.getSystemSetting("ds.audio.volume", "100"));
                            volCtrl.setValue((volCtrl.getMaximum() - volCtrl.getMinimum()) * volumePercent / 100f + volCtrl.getMinimum());
                        }

                        line.close();
                    }
                } catch (LineUnavailableException ignore) {
                }
            });
        }
    }

    /**
     * Closes Player's internal resources, under the monitor the write in decodeNextFrame holds.
     */
    private synchronized void closeResources() {
        // The device is nulled so repeated closes skip it and decodeNextFrame stops writing.
        if (audioDevice != null) {
            audioDevice.close();
            audioDevice = null;
        }

        try {
            if (stream != null) {
                stream.close();
            }
        } catch (BitstreamException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes one frame from an MPEG audio bitstream.
     *
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     * @throws JavaLayerException if failure when playing frame.
     */
    private boolean decodeNextFrame() throws JavaLayerException {
        try {
            boolean ret = false;
            // Returns false once the device is closed or no frame is left.
            if (audioDevice != null) {
                Header h = stream.readFrame();
                if (h != null) {
                    SampleBuffer output = (SampleBuffer) decoder.decodeFrame(h, stream);

                    synchronized (this) {
                        // Checked again under the lock because stop() may have closed the device
                        // since the first check.
                        if (audioDevice != null) {
                            audioDevice.write(output.getBuffer(), 0, output.getBufferLength());
                        }
                    }

                    stream.closeFrame();
                    ret = true;
                }
            }
            return ret;
        } catch (RuntimeException ex) {
            throw new JavaLayerException("Exception decoding audio frame", ex);
        }
    }

    /**
     * Clear playback position.
     */
    public final void reset() {
        closeResources();
        // Clears the stop flag so the player can be started again.
        stopRequested = false;
    }
}
