/*
 * Stand-in for a sound card: a clip that holds its audio, plays it silently at the format's frame
 * rate (looping when asked) and reports its position.
 */
package stubs.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

class SilentClip extends SilentLine implements Clip {

    private int frames;
    private int loops;
    private int loopStart;
    private int loopEnd = -1;

    SilentClip() {
        super(new DataLine.Info(Clip.class, null));
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        this.format = format;
        // Only the frame count is taken from the buffer; data and offset are dropped, whereas a
        // Java Sound clip keeps the audio it is given.
        frames = bufferSize / Math.max(1, format.getFrameSize());
        played = 0;
        open();
    }

    @Override
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] data = stream.readAllBytes();
        open(stream.getFormat(), data, 0, data.length);
    }

    /** Plays on from the clock, wrapping through the loop points while loops remain. */
    private int position() {
        double p = advance(Double.MAX_VALUE);
        int end = loopEnd < 0 ? frames : loopEnd;
        while (loops != 0 && p >= end && end > loopStart) {
            p -= end - loopStart;
            if (loops > 0) loops--;
        }
        if (p >= frames) {
            p = frames;
            if (running) {
                running = false;
                notify(LineEvent.Type.STOP);
            }
        }
        played = p;
        return (int) p;
    }

    @Override
    public int getFrameLength() {
        return frames;
    }

    @Override
    public long getMicrosecondLength() {
        return (long) (frames * 1e6 / format.getFrameRate());
    }

    @Override
    public void setFramePosition(int frame) {
        played = Math.max(0, Math.min(frames, frame));
    }

    @Override
    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
    }

    @Override
    public void setLoopPoints(int start, int end) {
        // The loop points are stored without checks; a Java Sound clip throws
        // IllegalArgumentException when they fall outside the clip or the end comes before the
        // start.
        loopStart = start;
        loopEnd = end;
    }

    @Override
    public void loop(int count) {
        loops = count;
        start();
    }

    @Override
    public void drain() {
        while (running && loops != LOOP_CONTINUOUSLY && position() < frames) pause();
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean isActive() {
        return running && position() < frames;
    }

    @Override
    public int getBufferSize() {
        return frames * Math.max(1, format.getFrameSize());
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public int getFramePosition() {
        return position();
    }

    @Override
    public long getLongFramePosition() {
        return position();
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (position() * 1e6 / format.getFrameRate());
    }
}
