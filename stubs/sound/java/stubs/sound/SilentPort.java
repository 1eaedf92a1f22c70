/*
 * Stand-in for a sound card: the speaker port of the silent mixer, with the volume control that
 * the program sets.
 */
package stubs.sound;

import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Port;

class SilentPort extends SilentLine implements Port {

    SilentPort() {
        super(Port.Info.SPEAKER);
        controls = new Control[] {new FloatControl(FloatControl.Type.VOLUME, 0f, 1f, 1f / 65536, -1, 1f, "") { }};
    }
}
