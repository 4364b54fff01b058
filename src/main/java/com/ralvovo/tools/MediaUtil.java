package com.ralvovo.tools;

import android.text.TextUtils;

import gardavex.signal.room.RoomInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Both maps are plain static HashMaps keyed by document name; putting the same name again replaces
 * its id.
 */
public class MediaUtil {
    // docName : docId
    public static final Map<String, String> unplayedFiles = new HashMap<>();
    // docName : docId
    public static final Map<String, String> playingMovies = new HashMap<>();

    /**
     * Asks the room to unplay every stored id, then empties the map; removal goes through the
     * iterator so the loop does not throw ConcurrentModificationException.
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

    public static void addUnplayedFile(String docName, String docId) {
        if (TextUtils.isEmpty(docName)) {
            return;
        }
        unplayedFiles.put(docName, docId);
    }

    /**
     * Only drops the entry; unlike unplayAll, nothing is sent to the room.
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

    public static void addPlayingMovie(String docName, String docId) {
        if (TextUtils.isEmpty(docName)) {
            return;
        }
        playingMovies.put(docName, docId);
    }

    /**
     * Stops the movie by its stored id before forgetting it; empty or unknown names do nothing.
     */
    public static void removePlayingMovie(String docname) {
        if (!TextUtils.isEmpty(docname) && playingMovies.containsKey(docname)) {
            RoomInterface.getInstance().stopPlayingMovie(playingMovies.get(docname));
            playingMovies.remove(docname);
        }
    }

    public static void stopPlayingIfMatches(String docId, String docName) {
        if (TextUtils.isEmpty(docId) || TextUtils.isEmpty(docName)){
            return;
        }
        String name = playingMovies.get(docId);
        if (!TextUtils.isEmpty(name) && docName.equals(name)) {
            RoomInterface.getInstance().stopPlayingMovie(playingMovies.get(docId));
            playingMovies.remove(docId);
        }
    }

}
