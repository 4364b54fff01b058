/*
 * Keeps two process-wide registries of room media: documents whose playback must later be undone,
 * and movies currently playing, keyed by file id. unplayAll empties the first map by asking the
 * room to unplay each stored document id. removePlayingMovie and stopPlayingIfMatches stop a movie
 * through the room before dropping its entry. Entries must be added first for these calls to have
 * anything to act on.
 */
package com.ralvovo.tools;

import android.text.TextUtils;

import gardavex.signal.room.RoomInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Both maps are plain static HashMaps; putting the same key again replaces its value.
 */
public class MediaUtil {
    // docName : docId
    public static final Map<String, String> unplayedFiles = new HashMap<>();
    // fileId : media url
    public static final Map<String, String> playingMovies = new HashMap<>();

    /**
     * Passes each stored docId, not the name, to the room and removes it through the iterator so
     * the map isn't changed behind the loop; afterwards the map is empty.
     */
    public static void unplayAll() {
        if (unplayedFiles != null && unplayedFiles.size() > 0) {
            Iterator<String> iterator = unplayedFiles.values().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                RoomInterface.getInstance().unplayAVFileFromLibrary(next);
                iterator.remove();
            }
        }
    }

    /**
     * Empty or null names are ignored; a null docId is still stored and later handed to the room
     * by unplayAll.
     */
    public static void addUnplayedFile(String docName, String docId) {
        if (TextUtils.isEmpty(docName)) {
            return;
        }
        unplayedFiles.put(docName, docId);
    }

    /**
     * Drops only the entry whose key equals docname; other entries stay, and nothing is sent to
     * the room.
     */
    public static void removeUnplayedFile(String docname) {
        if (TextUtils.isEmpty(docname)) {
            return;
        }
        Iterator<String> unplayedDocs = unplayedFiles.keySet().iterator();
        while (unplayedDocs.hasNext()) {
            String next = unplayedDocs.next();
            if (docname.equals(next)) {
                unplayedDocs.remove();
            }
        }
    }

    public static void addPlayingMovie(String fileId, String mediaUrl) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        playingMovies.put(fileId, mediaUrl);
    }

    /**
     * Stops the movie by its stored url before forgetting it; empty or unknown ids do nothing.
     */
    public static void removePlayingMovie(String fileId) {
        if (!TextUtils.isEmpty(fileId) && playingMovies.containsKey(fileId)) {
            RoomInterface.getInstance().stopPlayingMovie(playingMovies.get(fileId));
            playingMovies.remove(fileId);
        }
    }

    /**
     * Stops only when the url stored for fileId equals mediaUrl, so a call carrying an older url
     * leaves a file now playing a different url running.
     */
    public static void stopPlayingIfMatches(String fileId, String mediaUrl) {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(mediaUrl)){
            return;
        }
        String playingUrl = playingMovies.get(fileId);
        if (!TextUtils.isEmpty(playingUrl) && mediaUrl.equals(playingUrl)) {
            RoomInterface.getInstance().stopPlayingMovie(playingUrl);
            playingMovies.remove(fileId);
        }
    }

}
