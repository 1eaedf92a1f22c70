/*
 * Stand-in for a sound card, for machines that have none (README: "Sound card stand-in"). Java
 * Sound finds this provider through META-INF/services when stubs/sound is on the classpath; its
 * one mixer takes all audio and discards it.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    private static final SilentMixer MIXER = new SilentMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {SilentMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SilentMixer.INFO)) return MIXER;
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }
}
