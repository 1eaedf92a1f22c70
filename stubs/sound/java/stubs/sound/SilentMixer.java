/*
 * Stand-in for a sound card: a mixer whose source lines (SourceDataLine, Clip) accept audio at
 * the pace a real device plays it and discard it, and whose speaker port has a volume control.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;

/**
 * A Mixer offering SourceDataLine and Clip lines for 8-bit signed or unsigned PCM and 16-bit
 * signed PCM in either byte order, plus one speaker port; each getLine call makes a new Clip or
 * SourceDataLine but always returns the same port.
 */
public class SilentMixer extends SilentLine implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "Sound card stand-in", "1.0") { };

    private static final AudioFormat[] FORMATS = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 8, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, 8, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
    };

    private static final Line.Info[] SOURCES = {
        new DataLine.Info(SourceDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED),
        new DataLine.Info(Clip.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED),
    };

    private static final Line.Info[] TARGETS = {Port.Info.SPEAKER};

    /** The speaker port, shared so that its volume lasts between openings. */
    private final SilentPort speaker = new SilentPort();

    SilentMixer() {
        super(new Line.Info(Mixer.class));
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return SOURCES.clone();
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return TARGETS.clone();
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) && info.getLineClass() != Port.class ? SOURCES.clone() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return Port.Info.SPEAKER.matches(info) ? TARGETS.clone() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        for (Line.Info own : SOURCES) if (info.matches(own)) return true;
        return Port.Info.SPEAKER.matches(info);
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (Port.Info.SPEAKER.matches(info)) return speaker;
        if (info.getLineClass() == Clip.class && isLineSupported(info)) return new SilentClip();
        if (info.getLineClass() == SourceDataLine.class && isLineSupported(info)) return new SilentDataLine();
        throw new IllegalArgumentException("not supported: " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        // Gives an empty array even while lines from getLine are open, unlike the Mixer interface,
        // which describes this as the currently open source lines.
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }
}
