/*
 * Plays one audio file on its own thread. run opens the file as an AudioInputStream, opens a
 * SourceDataLine in the file's format, applies the pan for pos when the line supports it, and then
 * copies the stream to the line in 512 KiB chunks until the stream ends. Each failure before
 * playback is logged and ends the thread without playing anything.
 */
package com.fenrozo.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WAV audio player.
 */
public class WavPlayer extends Thread {
    /**
     * Logger instance.
     */
    private static final Logger log = LoggerFactory.getLogger(WavPlayer.class);

    /**
     * Direction to pan the sound in.
     */
    enum Position {
        LEFT, NORMAL, RIGHT
    }

    /**
     * Orientation.
     */
    private final Position pos;

    /**
     * Audio file to play.
     */
    private final File file;

    /**
     * Creates the player with the file to play.
     *
     * @param file file to play
     */
    public WavPlayer(File file) {
        this.file = file;
        pos = Position.NORMAL;
    }

    @Override
    public void run() {
        // A missing file is only logged as a warning, and no audio resource is opened.
        if (!file.exists()) {
            log.warn("Wave file not found: {}", file);
            return;
        }

        AudioInputStream clip;
        try {
            clip = AudioSystem.getAudioInputStream(file);
        } catch (UnsupportedAudioFileException | IOException ex) {
            log.info(ex.getMessage(), ex);
            return;
        }

        AudioFormat format = clip.getFormat();
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        SourceDataLine line;

        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            log.debug(ex.getMessage(), ex);
            // The stream must be closed here, because the finally block further down is not
            // reached on this path.
            IOUtils.closeQuietly(clip);
            return;
        }

        // pan the sound in the requested direction
        FloatControl control;
        // NORMAL matches neither branch, so the line's own pan value stays as it is.
        if (line.isControlSupported(FloatControl.Type.PAN)) {
            control = (FloatControl) line.getControl(FloatControl.Type.PAN);
            if (pos == Position.RIGHT) {
                control.setValue(1.0f);
            } else if (pos == Position.LEFT) {
                control.setValue(-1.0f);
            }
        }

        line.start();

        int nBytesRead = 0;
        byte[] data = new byte[524288];
        try {
            while (nBytesRead != -1) {
                // read returns -1 at end of stream, which ends the loop; a short read writes only
                // the bytes actually read.
                nBytesRead = clip.read(data, 0, data.length);
                if (nBytesRead >= 0) {
                    line.write(data, 0, nBytesRead);
                }
            }
        } catch (IOException ex) {
            log.debug(ex.getMessage(), ex);
        } finally {
            // drain blocks until the queued audio has played, so close does not cut off the final
            // chunk.
            line.drain();
            line.close();
            IOUtils.closeQuietly(clip);
        }
    }
}
