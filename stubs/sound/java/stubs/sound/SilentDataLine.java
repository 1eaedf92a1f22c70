/*
 * Stand-in for a sound card: a source data line that takes written audio as fast as a device
 * would play it (writes block while its buffer is full) and discards it.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class SilentDataLine extends SilentLine implements SourceDataLine {

    private int bufferSize;
    private long written;

    SilentDataLine() {
        super(new DataLine.Info(SourceDataLine.class, null));
        controls = new Control[] {
            new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.01f, -1, 0f, "dB") { },
            new FloatControl(FloatControl.Type.PAN, -1f, 1f, 0.01f, -1, 0f, "") { },
        };
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        this.format = format;
        int frame = Math.max(1, format.getFrameSize());
        this.bufferSize = bufferSize > 0 ? bufferSize : Math.max(frame, (int) (format.getFrameRate() / 2) * frame);
        written = 0;
        played = 0;
        open();
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, -1);
    }

    private int frameSize() {
        return Math.max(1, format.getFrameSize());
    }

    @Override
    public int write(byte[] b, int off, int len) {
        if (!open) return 0;
        // len is not checked here: a Java Sound SourceDataLine throws IllegalArgumentException for
        // a negative length or one that is not a whole number of frames, while here a partial
        // frame just drops out of the count.
        written += len / frameSize();
        while (open && running && written - advance(written) > bufferSize / frameSize()) pause();
        return len;
    }

    @Override
    public void drain() {
        while (open && running && advance(written) < written) pause();
    }

    @Override
    public void flush() {
        written = (long) advance(written);
    }

    @Override
    public boolean isActive() {
        return running && advance(written) < written;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int available() {
        return (int) Math.max(0, bufferSize - (written - advance(written)) * frameSize());
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        return (long) advance(written);
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
    }
}
