/*
 * A single shared player keeps a shuffled playlist of MP3 files from data/Music and plays short
 * sounds from data/Sound by name. A scheduled task rescans the music folder every 10 seconds. It
 * appends new files to playlist, records them in loadedFiles by canonical path, and drops files
 * that no longer exist. startPlayback, pause, stop and skipToNext move index and currentTrack,
 * then set playRequested under playLock and notify it. The PlaybackThread started in the
 * constructor does the actual playing. When the playlist is empty, reshuffleAndWait blocks on
 * emptyLock until a scan sets listChanged.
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
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogManager;

import javax.sound.midi.Sequencer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.AppDirs;

/**
 * Plays the MP3 files found in data/Music in shuffled order and the sounds
 * found in data/Sound on request.
 */
public class MusicPlayer {

    public static final Logger log = LoggerFactory.getLogger(MusicPlayer.class);
    /**
     * Monitor used between the scan task, which notifies after adding files, and reshuffleAndWait,
     * which waits while the playlist is empty.
     */
    private static final Object emptyLock = new Object();
    /**
     * Package-visible monitor; every write to playRequested in this class happens inside it and is
     * followed by notifyAll.
     */
    static final Object playLock = new Object();
    /**
     * Created eagerly when the class loads, so the folder scan schedule and the playback thread
     * start at that moment.
     */
    private static final MusicPlayer instance = new MusicPlayer();
    /**
     * Synchronized list; compound operations such as shuffle lock on the list itself, and loops
     * here iterate over toArray snapshots instead.
     */
    public List<File> playlist = Collections.synchronizedList(new ArrayList<>());
    /**
     * Position in playlist of the track to load next; reset to 0 by a reshuffle, or by stop when
     * no track is loaded.
     */
    public int index = 0;

    public AudioTrack currentTrack;
    /**
     * Keyed by canonical path, so a file reached through two different paths is only added once.
     */
    private final Map<String, File> loadedFiles = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled once in the constructor; sounds added to data/Sound later are not picked up.
     */
    private HashMap<String, File> soundFiles;
    /**
     * Used by describeTrack to format a track length given in milliseconds.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
    public Sequencer sequencer;

    /**
     * Reset at the start of every scan, so it only reports whether that scan added or removed
     * something.
     */
    private boolean listChanged;
    boolean playRequested;

    private final PlaybackListener listener = new PlaybackListener(this);

    private MusicPlayer() {
        LogManager logManager = LogManager.getLogManager();
        try {
            // Configures java.util.logging from a classpath resource; an IOException is only
            // logged and construction continues.
            logManager.readConfiguration(MusicPlayer.class.getResourceAsStream("/audioLogger.properties"));
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
        log.debug("init()");
        Runnable runnable = () -> {
            ArrayList<File> found = scanMusicFolder();
            listChanged = false;

            // Maybe there are dups in there. Check path and add if not present.
            // Discard dups.
            for (File f : found) {
                if (!loadedFiles.containsValue(f)) {
                    try {
                        // If the canonical path cannot be resolved, the file is neither recorded
                        // nor added, yet listChanged is still set below.
                        loadedFiles.put(f.getCanonicalPath(), f);
                        playlist.add(f);
                    } catch (IOException e) {
                        log.debug(e.getMessage(), e);
                    }

                    listChanged = true;
                }
            }

            // Check the files in the music folder. If a file was removed,  
            // delete it from the list of loaded songs too.
            for (File f : loadedFiles.values().toArray(new File[0])) {
                if (!f.exists()) {
                    removeFile(f);
                    listChanged = true;
                }
            }
            // Only a scan that found new files wakes the waiter; reshuffleAndWait also rechecks
            // every 100 ms on its own.
            if (!found.isEmpty() && listChanged) {
                // wake a thread waiting for the empty playlist to fill
                synchronized (emptyLock) {
                    emptyLock.notifyAll();
                }
            }
        };
        // The first scan runs immediately, then every 10 seconds on a thread that this class keeps
        // no reference to.
        Executors.newSingleThreadScheduledExecutor()
                .scheduleAtFixedRate(runnable, 0, 10, TimeUnit.SECONDS);

        soundFiles = new HashMap<>();
        File soundFolder = new File(AppDirs.getBaseDir(), "data/Sound");
        if (soundFolder.exists() && soundFolder.isDirectory()) {
            // list() can return null on an I/O error; that case is treated as an empty folder.
            for (String soundFile : Objects.requireNonNullElse(soundFolder.list(), new String[0])) {
                // The key is the file name up to the last dot, so "hit.wav" becomes "hit". A name
                // without a dot is kept whole.
                soundFiles.put(FilenameUtils.removeExtension(soundFile), new File(soundFolder, soundFile));
            }
        }
        // Started last, so soundFiles is already filled when the playback thread runs.
        new PlaybackThread(this
        , "MusicPlayer").start();
    }

    /**
     * Returns the shared player instance.
     *
     * @return the music player
     */
    public static MusicPlayer getInstance() {
        return instance;
    }

    /**
     * Removes the entry by canonical path and the playlist entry by File equality; if the path
     * cannot be resolved, neither is removed.
     */
    final void removeFile(File file) {
        try {
            this.loadedFiles.remove(file.getCanonicalPath());
            this.playlist.remove(file);
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * An unknown qualifier gives a null file; the resulting NullPointerException, at the latest
     * from getAbsolutePath, is caught and logged together with the qualifier.
     */
    public final void play(String qualifier) {
        File file = soundFiles.get(qualifier);
        try {
            new WavPlayer(file).start();

            log.debug(file.getAbsolutePath());
        } catch (NullPointerException e) {
            log.debug(String.format("%s %s, %s", e.getMessage(), qualifier, file), e);
        }
    }

    public final void startPlayback() {
        // Example: with 5 tracks and index 5, this reshuffles and restarts at index 0; an empty
        // list keeps waiting here.
        while (playlist.isEmpty() || index >= playlist.size()) {
            reshuffleAndWait();
        }
        // Three cases. A paused track is resumed. A playing track is stopped, and the recursive
        // call then takes the load branch. With no track, playlist[index] is loaded.
        if (currentTrack != null) {
            if (currentTrack.paused) {
                synchronized (playLock) {
                    // start a paused track
                    playRequested = true;
                    playLock.notifyAll();
                }
            } else {
                // stop the track and play another
                stop();

                // loop again to get a new file if necessary, or jump if possible
                startPlayback();
            }
        } else {
            File file = playlist.get(index);
            currentTrack = new AudioTrack(file, listener);
            // load the new track before requesting playback
            currentTrack.load();

            synchronized (playLock) {
                playRequested = true;
                playLock.notifyAll();
            }
        }
    }

    private void reshuffleAndWait() {
        synchronized (playlist) {
            Collections.shuffle(playlist);
        }
        // Reset after every shuffle, because the old position means nothing in the new order.
        index = 0;
        // Waits while listChanged is false, polling every 100 ms; an interrupt only restores the
        // thread's interrupt flag.
        if (playlist.isEmpty()) {
            synchronized (emptyLock) {
                while (!listChanged) {
                    try {
                        emptyLock.wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * Clears the request and notifies before pausing, so the waiting side sees the state change. A
     * track already paused is left alone.
     */
    public final void pause() {
        synchronized (playLock) {
            playRequested = false;
            playLock.notifyAll();
        }

        if ((currentTrack != null) && !currentTrack.paused) {
            currentTrack.pause();
        }
    }

    public final void stop() {
        synchronized (playLock) {
            playRequested = false;
            playLock.notifyAll();
        }

        // Example: calling stop twice in a row first drops the track but keeps index, then resets
        // index to 0.
        if (currentTrack != null) {
            currentTrack.stop();
            currentTrack = null;
        } else {
            index = 0;
        }
    }

    /**
     * Example: with 5 tracks at index 4, index becomes 5, so startPlayback reshuffles and plays
     * from 0. If no track was loaded, stop first resets index to 0, so playback continues at index
     * 1.
     */
    public final void skipToNext() {
        stop();
        index += 1;
        startPlayback();
    }

    /**
     * Gives one label per playlist entry, in snapshot order. With a tag the label is "artist -
     * title", and missing values become empty strings. Without a tag, or on any read error, it is
     * the file name without its extension.
     */
    public final List<String> getPlaylistLabels() {
        List<String> labels = new ArrayList<>();
        for (File f : playlist.toArray(new File[0])) {
            // Example: "song.mp3" gives the fallback "song".
            String fallBack = f.getName().substring(0, f.getName().lastIndexOf('.'));
            try {
                AudioFile song = AudioFileIO.read(f);
                if (song.getTag() != null) {
                    Tag tag = song.getTag();
                    String artist = tag.getValue(FieldKey.ARTIST, 0) == null ? "" : tag.getValue(FieldKey.ARTIST, 0);
                    String title = tag.getValue(FieldKey.TITLE, 0) == null ? "" : tag.getValue(FieldKey.TITLE, 0);
                    labels.add(artist + " - " + title);
                } else {
                    labels.add(fallBack);
                }
            } catch (Exception e) {
                labels.add(fallBack);
            }
        }
        return labels;
    }

    /**
     * The argument is 1-based: 1 reads playlist[0]. Example: with 3 entries, 3 is valid and 4
     * returns "". A missing file also gives "".
     */
    public final String getPlaylistEntry(int musicEntry) {
        String info = "";
        if (musicEntry - 1 >= 0 && musicEntry - 1 < playlist.size()) {
            if ((playlist.get(musicEntry - 1)) != null) {
                File currentEntry = playlist.get(musicEntry - 1);
                if (currentEntry != null && currentEntry.exists()) {
                    info += String.format("PlaylistIndex: %3d%nFileName: %s%n%s", musicEntry, currentEntry.getName(), describeTrack(currentEntry));
                }
            }
        }
        return info;
    }

    /**
     * Adds Album, Artist and Title lines only for non-empty tag values, then a Length line. If
     * reading fails, whatever was built so far is returned, which is empty when the file itself
     * could not be read.
     */
    private String describeTrack(File file) {
        StringBuilder info = new StringBuilder();
        try {
            AudioFile song = AudioFileIO.read(file);
            if (song.getTag() != null) {
                Tag tag = song.getTag();
                info.append(tag.getValue(FieldKey.ALBUM, 0) != null && !tag.getValue(FieldKey.ALBUM, 0).equals("") ? "Album: " + tag.getValue(FieldKey.ALBUM, 0) + "\n" : "");
                info.append(tag.getValue(FieldKey.ARTIST, 0) != null && !tag.getValue(FieldKey.ARTIST, 0).equals("") ? "Artist: " + tag.getValue(FieldKey.ARTIST, 0) + "\n" : "");
                info.append(tag.getValue(FieldKey.TITLE, 0) != null && !tag.getValue(FieldKey.TITLE, 0).equals("") ? "Title: " + tag.getValue(FieldKey.TITLE, 0) + "\n" : "");
            }
            // The header length is in seconds; multiplying by 1000 gives the milliseconds that
            // timeFormat expects.
            info.append("Length: ").append(timeFormat.format(song.getAudioHeader().getTrackLength() * 1000)).append(" min \n");
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
        return info.toString();
    }

    /**
     * True only when the audio header reports exactly "MPEG-1 Layer 3"; any read failure counts as
     * false.
     */
    private static boolean isMpeg3(File file) {
        boolean result = false;
        try {
            result = AudioFileIO
                    .read(file)
                    .getAudioHeader()
                    .getFormat()
                    .equals("MPEG-1 Layer 3");

        } catch (Exception e) {
            log.debug("can not read file {}", file.getName());
            log.debug(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Recursive. Skips directories whose names start with a dot or cannot be listed, and files
     * ending in "txt". Keeps only MP3 files whose canonical path is not loaded yet.
     */
    private ArrayList<File> scanFolder(File dir) throws IOException {
        ArrayList<File> result = new ArrayList<>();
        if (dir.isDirectory()) {
            for (String filename : Objects.requireNonNullElse(dir.list(), new String[0])) {
                File file = new File(dir, filename);
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    result.addAll(scanFolder(file));
                } else if (file.isFile() && !file.getName().endsWith("txt")) {
                    if (MusicPlayer.isMpeg3(file)) {
                        if (!loadedFiles.containsKey(file.getCanonicalPath())) {
                            result.add(file);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shuffles only the newly found files; the constructor's task appends them after the existing
     * playlist entries.
     */
    private ArrayList<File> scanMusicFolder() {
        ArrayList<File> tracks = new ArrayList<>();

        try {
            File rootDir = new File(AppDirs.getBaseDir(), "data/Music");
            if (log.isDebugEnabled()) {
                log.debug(MessageFormat.format("{0} {1}", rootDir.exists(), rootDir.getAbsolutePath()));
            }
            // An IOException anywhere in the recursive scan discards the whole result, so that
            // scan returns an empty list.
            tracks.addAll(scanFolder(rootDir));
            Collections.shuffle(tracks);
        } catch (IOException ex) {
            log.debug(ex.getMessage(), ex);
        }
        return tracks;
    }
}
