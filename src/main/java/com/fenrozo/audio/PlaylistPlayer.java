/*
 * Keeps a shuffled playlist of the MP3 files under the settings directory's data/Music folder and
 * plays sound files from data/Sound by base name. The single instance's constructor schedules a
 * rescan every 10 seconds and starts a PlaybackThread; the rescan appends new tracks, drops
 * deleted ones and sets changed. startPlayback, pause and stop set playing under playbackLock and
 * wake its waiters, while currentPlayer is the Mp3Player for the track at currentIndex. When a
 * track ends, TrackEndHandler calls skipToNext, which stops, advances the index and starts again.
 * Once the index runs past the end, the list is reshuffled and play restarts from the first track.
 */
package com.fenrozo.audio;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogManager;

import javax.sound.midi.Sequencer;
import javax.swing.SwingUtilities;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsManager;

public class PlaylistPlayer {
    public static final Logger log = LoggerFactory.getLogger(PlaylistPlayer.class);
    private static final Object listLock = new Object();
    static final Object playbackLock = new Object();
    /**
     * Created eagerly, so the first use of the class starts the rescan task and the playback
     * thread.
     */
    private static final PlaylistPlayer instance = new PlaylistPlayer();
    /**
     * Playback order. The rescan appends to it and waitForTracks shuffles it in place while
     * holding its lock; other readers copy it with toArray before iterating.
     */
    public List<File> tracks = Collections.synchronizedList(new ArrayList<>());
    /**
     * Position in tracks of the track to play. It may sit one past the end after skipToNext, which
     * startPlayback takes as the signal to reshuffle and start from 0.
     */
    public int currentIndex = 0;
    Mp3Player currentPlayer;
    /**
     * Tracks already taken into the playlist, keyed by canonical path; collectTracks skips these
     * keys so a rescan returns only new files.
     */
    private final HashMap<String, File> loadedFiles = new HashMap<>();
    /**
     * Formats a length in milliseconds as minutes and seconds, e.g. 245000 gives 4:05.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
    public Sequencer sequencer;
    /**
     * Set by each rescan pass when a file was added or removed, and polled by waitForTracks.
     */
    private boolean changed;
    /**
     * Whether playback should run; written only under playbackLock, and waiters are notified on
     * every change.
     */
    boolean playing;
    /**
     * Sound files keyed by file name without extension, filled once by loadSounds.
     */
    private HashMap<String, File> soundsByName;
    /**
     * Handed to each new Mp3Player so that the end of a track reaches skipToNext.
     */
    private final PlaybackListener trackListener = new TrackEndHandler(this);

    public static PlaylistPlayer getInstance() {
        return instance;
    }

    private PlaylistPlayer() {
        // track lengths are formatted as durations, not as local times
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        LogManager logManager = LogManager.getLogManager();
        try {
            // Applies the logging configuration from the classpath resource; a read failure is
            // logged at debug level and otherwise ignored.
            logManager.readConfiguration(PlaylistPlayer.class.getResourceAsStream("/audioLogger.properties"));
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
        log.debug("init()");
        // rescans the music folder for added and removed tracks
        Runnable runnable =
                () -> {
                    // This local list shadows the tracks field and holds only files whose
                    // canonical path was not yet loaded, already shuffled.
                    List<File> tracks = scanMusicFolder();
                    changed = false;
                    for (File track : tracks) {
                        if (!loadedFiles.containsValue(track)) {
                            try {
                                // Keyed by canonical path, so a later scan recognises the same
                                // file even when it is reached through a different path form.
                                loadedFiles.put(track.getCanonicalPath(), track);
                                this.tracks.add(track);
                            } catch (IOException e) {
                                log.debug(e.getMessage(), e);
                            }
                            // changed is set even when the canonical path could not be read and
                            // the track was not added.
                            changed = true;
                        }
                    }
                    // Iterates a copy because removeTrack changes loadedFiles during the loop.
                    for (File track : loadedFiles.values().toArray(new File[0])) {
                        if (!track.exists()) {
                            removeTrack(track);
                            changed = true;
                        }
                    }
                    // tracks here is the scan result, so a pass that only removed files returns
                    // without notifying; waitForTracks still sees changed on its next 100 ms poll.
                    if (tracks.isEmpty() || !changed) return;
                    synchronized (listLock) {
                        listLock.notifyAll();
                    }
                };
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        // The first pass runs at once and later ones every 10 seconds on a single thread, so
        // passes never overlap.
        service.scheduleAtFixedRate(runnable, 0, 10L, TimeUnit.SECONDS);
        loadSounds();
        PlaybackThread playThread = new PlaybackThread(this, "MusicPlayer");
        playThread.start();
    }

    final void removeTrack(File track) {
        try {
            // Both entries are removed only when the canonical path can be read; on IOException
            // neither the map nor the list changes.
            loadedFiles.remove(track.getCanonicalPath());
            tracks.remove(track);
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
    }

    public final void playSound(String sound) {
        // An unknown name leaves file null, and the NullPointerException from the next line is
        // caught and logged, so nothing plays.
        File file = soundsByName.get(sound);
        try {
            log.debug(file.getAbsolutePath());
            new WavPlayer(file).start();
        } catch (NullPointerException e) {
            log.debug(String.format("%s %s, %s", e.getMessage(), sound, file), e);
        }
    }

    /**
     * Blocks until there is a track at currentIndex; on the Swing thread that wait runs on a thread
     * of its own. A player that was only paused on the track at currentIndex resumes in place
     * instead of being rebuilt.
     */
    public final void startPlayback() {
        // Waiting for tracks must not block the Swing event thread, so in that case the call is
        // repeated on a new thread and this one returns at once.
        if (tracks.isEmpty() && SwingUtilities.isEventDispatchThread()) {
            new Thread(this::startPlayback, "startPlayback").start();
            return;
        }
        // Example: with 5 tracks and currentIndex 5 after skipping the last one, waitForTracks
        // reshuffles and sets the index to 0, which ends the loop.
        while (tracks.isEmpty() || currentIndex >= tracks.size()) {
            waitForTracks();
        }
        if (currentPlayer != null) {
            // The same file with a stop already requested means the track was paused, so only the
            // playing flag is raised and the existing player is kept.
            if (currentPlayer.stopRequested && currentPlayer.file.equals(tracks.get(currentIndex))) {
                synchronized (playbackLock) {
                    playing = true;
                    playbackLock.notifyAll();
                }
                return;
            }
            // Any other existing player is dropped before a new one is built for the track.
            stop();
        }
        File currentTrack = tracks.get(currentIndex);
        currentPlayer = new Mp3Player(currentTrack, trackListener);
        Mp3Player.applyVolumeToMixers();
        synchronized (playbackLock) {
            playing = true;
            playbackLock.notifyAll();
        }
    }

    private void waitForTracks() {
        synchronized (tracks) {
            // Shuffles under the list's own lock, since the rescan task can append at the same
            // time.
            Collections.shuffle(tracks);
        }
        currentIndex = 0;
        // With no tracks, polls every 100 ms until a rescan pass reports a change; an interrupt
        // re-sets the thread's interrupt flag and waiting continues.
        if (tracks.isEmpty()) {
            synchronized (listLock) {
                while (!changed) {
                    try {
                        listLock.wait(100L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    public final void pause() {
        synchronized (playbackLock) {
            playing = false;
            playbackLock.notifyAll();
        }
        // A player whose stop was already requested is not stopped a second time.
        if (currentPlayer != null && !currentPlayer.stopRequested) currentPlayer.stop();
    }

    public final void stop() {
        synchronized (playbackLock) {
            playing = false;
            playbackLock.notifyAll();
        }
        Mp3Player player = currentPlayer;
        if (player != null) {
            // Dropped before its stream is closed, so the playback thread does not take the
            // closing for a broken track.
            currentPlayer = null;
            player.reset();
        } else {
            // With no player, stop rewinds to the first track; with one, the index is kept so that
            // skipToNext moves on from it.
            currentIndex = 0;
        }
    }

    public final void skipToNext() {
        stop();
        currentIndex++;
        startPlayback();
    }

    public final List<String> getTrackNames() {
        List<String> names = new ArrayList<>();
        // Iterates a snapshot so the rescan can change the list meanwhile.
        for (File file : tracks.toArray(new File[0])) {
            // The file name without its last extension, used when the file has no tag or cannot be
            // read.
            String fileName = file.getName().substring(0, file.getName().lastIndexOf('.'));
            try {
                AudioFile audioFile = AudioFileIO.read(file);
                if (audioFile.getTag() != null) {
                    Tag tag = audioFile.getTag();
                    // Tagged files give "artist - title" with a missing part left empty, e.g. " -
                    // Intro" when only the title is set.
                    names.add(
                            (tag.getValue(FieldKey.ARTIST, 0) == null
                                            ? ""
                                            : tag.getValue(FieldKey.ARTIST, 0))
                                    + " - "
                                    + (tag.getValue(FieldKey.TITLE, 0) == null
                                            ? ""
                                            : tag.getValue(FieldKey.TITLE, 0)));
                } else {
                    names.add(fileName);
                }
            } catch (Exception e) {
                names.add(fileName);
            }
        }
        return names;
    }

    public final String describeTrack(int index) {
        String detail = "";
        File file;
        // index counts from 1, so index 3 reads tracks.get(2); an index out of range or a missing
        // file yields an empty string.
        if (index - 1 >= 0
                && index - 1 < tracks.size()
                && tracks.get(index - 1) != null
                && (file = tracks.get(index - 1)) != null
                && file.exists()) {
            detail +=
                    String.format(
                            "PlaylistIndex: %3d%nFileName: %s%n%s",
                            index, file.getName(), describeFile(file));
        }
        return detail;
    }

    private String describeFile(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            if (audioFile.getTag() != null) {
                Tag tag = audioFile.getTag();
                // Each tag field gets its own line only when it is present and not empty.
                sb.append(
                        tag.getValue(FieldKey.ALBUM, 0) != null
                                        && !tag.getValue(FieldKey.ALBUM, 0).equals("")
                                ? "Album: " + tag.getValue(FieldKey.ALBUM, 0) + "\n"
                                : "");
                sb.append(
                        tag.getValue(FieldKey.ARTIST, 0) != null
                                        && !tag.getValue(FieldKey.ARTIST, 0).equals("")
                                ? "Artist: " + tag.getValue(FieldKey.ARTIST, 0) + "\n"
                                : "");
                sb.append(
                        tag.getValue(FieldKey.TITLE, 0) != null
                                        && !tag.getValue(FieldKey.TITLE, 0).equals("")
                                ? "Title: " + tag.getValue(FieldKey.TITLE, 0) + "\n"
                                : "");
            }
            // The length is in seconds, so it is scaled to milliseconds for timeFormat; 245 s
            // gives "4:05 min".
            sb.append("Length: ")
                    .append(
                            timeFormat.format(
                                    audioFile.getAudioHeader().getTrackLength() * 1000))
                    .append(" min \n");
        } catch (Exception e) {
            // On any failure the lines built so far are returned, which may be an empty string.
            log.debug(e.getMessage(), e);
        }
        return sb.toString();
    }

    private static boolean isMp3(File f) {
        boolean result = false;
        try {
            AudioFile audioFile = AudioFileIO.read(f);
            // Only a header whose format is exactly "MPEG-1 Layer 3" counts; an unreadable file is
            // treated as not MP3.
            result = audioFile.getAudioHeader().getFormat().equals("MPEG-1 Layer 3");
        } catch (Exception e) {
            log.debug("can not read file {}", f.getName());
            log.debug(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Recurses into subfolders except those starting with ".", and skips names ending in txt and
     * paths already loaded. A folder that cannot be listed is skipped.
     */
    private ArrayList<File> collectTracks(File musicDir) throws IOException {
        ArrayList<File> fileList = new ArrayList<>();
        if (musicDir.isDirectory()) {
            for (String filename : Objects.requireNonNullElse(musicDir.list(), new String[0])) {
                File file = new File(musicDir, filename);
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    fileList.addAll(collectTracks(file));
                } else if (file.isFile()
                        && !file.getName().endsWith("txt")
                        && isMp3(file)
                        && !loadedFiles.containsKey(file.getCanonicalPath())) {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    private ArrayList<File> scanMusicFolder() {
        ArrayList<File> fileList = new ArrayList<>();
        try {
            File musicDir = new File(SettingsManager.getDir(), "data/Music");
            if (log.isDebugEnabled())
                log.debug(
                        MessageFormat.format(
                                "{0} {1}", musicDir.exists(), musicDir.getAbsolutePath()));
            fileList.addAll(collectTracks(musicDir));
            // Shuffled so that new tracks join the end of the playlist in random order.
            Collections.shuffle(fileList);
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
        return fileList;
    }

    private void loadSounds() {
        this.soundsByName = new HashMap<>();
        File soundDir = new File(SettingsManager.getDir(), "data/Sound");
        // A missing folder leaves the map empty, so every playSound call then finds no file.
        if (soundDir.exists() && soundDir.isDirectory())
            for (String filename : Objects.requireNonNullElse(soundDir.list(), new String[0]))
                this.soundsByName.put(
                        FilenameUtils.removeExtension(filename),
                        new File(soundDir, filename));
    }
}
