/*
 * Stand-in for a sound card: the parts every line of the silent mixer shares (open state,
 * controls, listeners, and a clock that plays written frames at the format's frame rate).
 */
package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

class SilentLine implements Line {

    private final Line.Info info;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    protected Control[] controls = new Control[0];
    protected volatile boolean open;

    protected AudioFormat format;
    protected volatile boolean running;
    /** Frames the "device" has played so far. */
    protected double played;
    private long lastTick;

    SilentLine(Line.Info info) {
        this.info = info;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    @Override
    public void open() throws LineUnavailableException {
        if (!open) {
            open = true;
            notify(LineEvent.Type.OPEN);
        }
    }

    @Override
    public void close() {
        if (open) {
            running = false;
            open = false;
            notify(LineEvent.Type.CLOSE);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public Control[] getControls() {
        return controls.clone();
    }

    @Override
    public boolean isControlSupported(Control.Type type) {
        for (Control c : controls) if (c.getType().equals(type)) return true;
        return false;
    }

    @Override
    public Control getControl(Control.Type type) {
        for (Control c : controls) if (c.getType().equals(type)) return c;
        throw new IllegalArgumentException("unsupported control: " + type);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }

    protected final void notify(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, (long) played);
        for (LineListener l : listeners) l.update(event);
    }

    /** Advances the clock up to the given number of frames available to play, and answers it. */
    protected final synchronized double advance(double available) {
        long now = System.nanoTime();
        float rate = format == null ? AudioSystem.NOT_SPECIFIED : format.getFrameRate();
        if (running) {
            // Unlike a real line, whose position comes from the sound device, this stub counts
            // frames as played from elapsed time at the format's frame rate, capped at the frames
            // available. For example, 0.5 s at 44100 frames/s adds 22050 frames. With no known
            // rate, all available frames count as played at once.
            played = rate > 0 ? Math.min(available, played + (now - lastTick) * (double) rate / 1e9) : available;
        }
        lastTick = now;
        return played;
    }

    public void start() {
        advance(played);
        if (!running) {
            running = true;
            notify(LineEvent.Type.START);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            notify(LineEvent.Type.STOP);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    protected static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
