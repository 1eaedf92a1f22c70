/*
 * Tests the music player through the console on a generated playlist. The field initializer
 * empties the music folder and writes three silent MP3s before fetching the player singleton.
 * @BeforeAll waits for the folder scan to list them, then logs in. Tests drive "music" subcommands
 * and check the player's fields, the speaker volume, the MIDI sequencer during credits, and the
 * played-time setting. The player is shared by every test, so tests that change the folder restore
 * it and wait until the scan shows the three tracks again.
 */
package com.fenrozo.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.settings.SettingsManager;

import com.fenrozo.gui.GameFixture;
import com.fenrozo.gui.ScreenManager;
import com.fenrozo.gui.StartScreenPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Port;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The music command on a playlist of generated silent MP3s, sounds, credits MIDI, played time. */
class MusicTest {

    /**
     * Initialized when the class loads, so the files exist before getInstance returns the player.
     */
    private static final PlaylistPlayer player = playlist();

    /** Silent MPEG-1 Layer 3 files of 60 s each (32 kbit/s mono frames with zero side info). */
    private static PlaylistPlayer playlist() {
        try {
            File music = new File(GameFixture.dataDir(), "data/Music");
            // Emptying the folder leaves exactly the three generated tracks.
            FileUtils.cleanDirectory(music);
            // One 104-byte frame: a four-byte header followed by zeros. It is repeated 2297 times
            // per track, a length the info test expects to read as 1:00 min.
            byte[] frame = new byte[104];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = 0x10; frame[3] = (byte) 0xC4;
            byte[] track = new byte[frame.length * 2297];
            for (int i = 0; i < track.length; i += frame.length) System.arraycopy(frame, 0, track, i, frame.length);
            for (String name : new String[] {"Ea", "Eb", "Ec"}) Files.write(new File(music, name + ".mp3").toPath(), track);
            return PlaylistPlayer.getInstance();
        } catch (Exception e) {
            // Wrapped because a field initializer cannot throw a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the folder scan (every 10 s) to hold exactly the given tracks. */
    private static void awaitTracks(Set<String> expected) throws Exception {
        // Polls up to 150 × 100 ms = 15 s, then asserts so a mismatch fails showing both sets.
        // Set.copyOf makes the comparison ignore order.
        for (int i = 0; i < 150 && !expected.equals(Set.copyOf(player.getTrackNames())); i++) Thread.sleep(100);
        assertEquals(expected, Set.copyOf(player.getTrackNames()));
    }

    @BeforeAll
    static void login() throws Exception {
        awaitTracks(Set.of("Ea", "Eb", "Ec"));
        GameFixture.login("Emusic", "pw");
    }

    private static String list() throws Exception {
        return GameFixture.run("music list");
    }

    @Test
    void playPauseNextPrevStopMoveThroughThePlaylist() throws Exception {
        List<String> names = player.getTrackNames();
        // Indexes are 1-based: "play 2" selects tracks.get(1).
        GameFixture.run("music play 2");
        assertEquals(player.tracks.get(1), player.currentPlayer.file);
        // The list marks the current track with "*" and right-aligns its index in three
        // characters.
        assertTrue(list().contains("*  2: " + names.get(1)));
        GameFixture.run("music pause");
        assertFalse(player.playing);
        GameFixture.run("music play 3");
        assertEquals(player.tracks.get(2), player.currentPlayer.file, "play N while paused plays N");
        assertTrue(list().contains("*  3: " + names.get(2)));
        GameFixture.run("music pause");
        Mp3Player paused = player.currentPlayer;
        GameFixture.run("music play");
        // A bare play resumes the same Mp3Player object instead of creating a new one.
        assertSame(paused, player.currentPlayer, "play resumes the paused track");
        assertTrue(player.playing);
        GameFixture.run("music play 1");
        GameFixture.run("music next");
        assertEquals(player.tracks.get(1), player.currentPlayer.file);
        // From index 1, the first prev reaches 0. The second prev stays at 0 instead of wrapping.
        GameFixture.run("music prev");
        GameFixture.run("music prev");
        assertEquals(0, player.currentIndex);
        assertEquals(player.tracks.get(0), player.currentPlayer.file);
        GameFixture.run("music stop");
        // stop drops the current player entirely.
        assertNull(player.currentPlayer);
        assertFalse(player.playing);
    }

    @Test
    void stoppingOrSkippingAtAnyMomentLosesNoTrackAndKeepsThePlayerThread() throws Exception {
        Random random = new Random();
        // 60 random commands at random delays under 100 ms, to overlap commands with playback
        // changes. Afterwards the track list must still hold 3 tracks and a PlaybackThread must be
        // alive.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(random.nextInt(100));
            GameFixture.run(new String[] {"music next", "music prev", "music pause", "music play", "music stop", "music play 2"}[random.nextInt(6)]);
        }
        assertEquals(3, player.tracks.size());
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof PlaybackThread));
    }

    @Test
    void listAndInfoDescribeTheTracksAndBadIndexesAreRefused() throws Exception {
        List<String> names = player.getTrackNames();
        GameFixture.run("music play 1");
        String list = list();
        // For i = 1 this expects " " + "  2" + ": " + name: only the current first track gets the
        // "*".
        for (int i = 0; i < 3; i++) assertTrue(list.contains(String.format("%s%3d: %s", i == 0 ? "*" : " ", i + 1, names.get(i))), list);
        String info = GameFixture.run("music info 2");
        assertTrue(info.contains("FileName: " + names.get(1) + ".mp3") && info.contains("Length: 1:00 min"), info);
        assertTrue(GameFixture.run("music info").contains("FileName: " + names.get(0) + ".mp3"));
        // An out-of-range index makes info print nothing, while play reports it.
        assertEquals("", GameFixture.run("music info 9").trim());
        assertTrue(GameFixture.run("music play 9").contains("Invalid index: 9"));
        assertTrue(GameFixture.run("music play x").contains("Invalid index: x"));
    }

    @Test
    void volumeIsClampedToZeroToHundredAndSetOnTheSpeaker() throws Exception {
        FloatControl volume = (FloatControl) AudioSystem.getLine(Port.Info.SPEAKER).getControl(FloatControl.Type.VOLUME);
        GameFixture.run("music volume 40");
        // 40% maps linearly onto the control's range: min + (max − min) × 0.4.
        assertEquals(volume.getMinimum() + (volume.getMaximum() - volume.getMinimum()) * 0.4f, volume.getValue(), 0.001f);
        // 150 is clamped to 100 and −5 to 0. "x" is ignored without output, so the next query
        // still shows 0%.
        GameFixture.run("music volume 150");
        assertTrue(GameFixture.run("music volume").contains("VOLUME: 100%"));
        assertEquals(volume.getMaximum(), volume.getValue(), 0.001f);
        GameFixture.run("music volume -5");
        assertEquals("", GameFixture.run("music volume x").trim(), "a word is no volume");
        assertTrue(GameFixture.run("music volume").contains("VOLUME: 0%"));
        assertEquals(volume.getMinimum(), volume.getValue(), 0.001f);
        // Restores full volume for the tests that follow.
        GameFixture.run("music volume 100");
    }

    @Test
    void soundsPlayAndAnUnknownOneFailsQuietly() throws Exception {
        StartScreenPanel start = GameFixture.screens().startScreen;
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Sound threads report failures through the default handler, so it collects them here. The
        // finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            SwingUtilities.invokeAndWait(() -> start.select(StartScreenPanel.Button.LEARN));
            player.playSound("click2");
            player.playSound("nosuchsound");
            // Gives the sound threads 500 ms to fail before checking.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), uncaught);
    }

    @Test
    void creditsLoopTheirMidiAndPlaylistResumesAfterwardsAlsoWithoutXfmMid() throws Exception {
        File midi = new File(GameFixture.dataDir(), "data/Sound/xfm.mid");
        // A one-note MIDI file written where the credits look for their music.
        Sequence sequence = new Sequence(Sequence.PPQ, 24);
        sequence.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        MidiSystem.write(sequence, 0, midi);
        ScreenManager screens = GameFixture.screens();
        GameFixture.run("music play 1");
        // The second pass deletes the file first. The credits must then still open and close, and
        // the sequencer must not run.
        for (boolean withMidi : new boolean[] {true, false}) {
            if (!withMidi) Files.delete(midi.toPath());
            SwingUtilities.invokeAndWait(() -> screens.startScreen.activate(StartScreenPanel.Button.CREDITS));
            assertTrue(screens.creditsScreen.isVisible());
            assertFalse(player.playing, "the playlist stops for the credits");
            // −1 is the continuous-loop count of the Java sound sequencer.
            assertEquals(withMidi, player.sequencer.isRunning() && player.sequencer.getLoopCount() == -1);
            KeyEvent escape = new KeyEvent(screens.creditsScreen, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
            SwingUtilities.invokeAndWait(() -> {
                // Escape goes straight to the credits screen's key listeners on the Swing thread.
                for (KeyListener l : screens.creditsScreen.getKeyListeners()) l.keyPressed(escape);
            });
            assertTrue(screens.startScreen.isVisible());
            assertFalse(player.sequencer.isRunning());
            assertTrue(player.playing, "the playlist plays again");
        }
    }

    @Test
    void restartingOnTheSwingThreadWithAnEmptyPlaylistDoesNotWait() throws Exception {
        GameFixture.run("music pause");
        File music = new File(GameFixture.dataDir(), "data/Music");
        // The tracks are copied aside and the folder emptied, so the scan sees an empty playlist.
        // The finally block copies them back.
        File away = Files.createTempDirectory("music").toFile();
        FileUtils.copyDirectory(music, away);
        FileUtils.cleanDirectory(music);
        try {
            awaitTracks(Set.of());
            CountDownLatch returned = new CountDownLatch(1);
            // startPlayback with no tracks must return on the Swing thread within 1 s.
            SwingUtilities.invokeLater(() -> {
                player.startPlayback();
                returned.countDown();
            });
            assertTrue(returned.await(1, TimeUnit.SECONDS), "the Swing thread is not held");
        } finally {
            FileUtils.copyDirectory(away, music);
        }
        awaitTracks(Set.of("Ea", "Eb", "Ec"));
        // Waits up to 2 s for playback to start on its own once the tracks are back.
        for (int i = 0; i < 20 && !player.playing; i++) Thread.sleep(100);
        assertTrue(player.playing, "it plays once tracks are back");
    }

    @Test
    void trackNamesCanBeListedWhileTheScanAddsATrack() throws Exception {
        File music = new File(GameFixture.dataDir(), "data/Music");
        File added = new File(music, "Ed.mp3");
        // Copying a track adds a fourth. Meanwhile getTrackNames is called in a tight loop, for up
        // to 15 s, while the scan changes the list.
        Files.copy(new File(music, "Ea.mp3").toPath(), added.toPath());
        try {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
            while (player.tracks.size() < 4 && System.nanoTime() < end) player.getTrackNames();
            assertEquals(Set.of("Ea", "Eb", "Ec", "Ed"), Set.copyOf(player.getTrackNames()));
        } finally {
            // Removed afterwards, and the test waits for the three original tracks again.
            Files.delete(added.toPath());
        }
        awaitTracks(Set.of("Ea", "Eb", "Ec"));
    }

    @Test
    void playedAndShowminShowThePlayedTime() throws Exception {
        // P1DT1H1M1S is 1 day, 1 hour, 1 minute and 1 second. The seconds may have grown since,
        // hence \d+. In minutes: 1440 + 60 + 1 = 1501.
        SettingsManager.setUserSetting("ds.playedTime", Duration.parse("P1DT1H1M1S"));
        assertTrue(GameFixture.run("played").matches("(?s).*Play time: 1 days 1 hours 1 minutes \\d+ seconds.*"));
        assertTrue(GameFixture.run("showmin").contains("Play time: 1501 minutes"));
    }
}
