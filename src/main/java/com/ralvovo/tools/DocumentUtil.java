/*
 * Sorts document names into whiteboard, MP4 or MP3, and offers checks on that kind. It also has a
 * helper that drops everything up to the first underscore of a path. Any name not recognised as
 * audio or video falls back to whiteboard.
 */
package com.ralvovo.tools;

import android.text.TextUtils;

public class DocumentUtil {

    public enum DOCUMENT_TYPE {
        WHITEBOARD,
        MP4,
        MP3
    }

    /**
     * Compares only the trailing characters, so "a.mp3" and "amp3" both give MP3; a name ending in
     * neither gives WHITEBOARD.
     */
    public static DOCUMENT_TYPE typeFromFileName(String name) {
        if (name.endsWith("mp3")) {
            return DOCUMENT_TYPE.MP3;
        } else if (name.endsWith("mp4")) {
            return DOCUMENT_TYPE.MP4;
        } else {
            return DOCUMENT_TYPE.WHITEBOARD;
        }
    }

    /**
     * Unlike typeFromFileName, the argument must equal "mp3" or "mp4" exactly, case included; a
     * null suffix gives WHITEBOARD.
     */
    public static DOCUMENT_TYPE typeFromName(String suffix) {
        if ("mp3".equals(suffix)) {
            return DOCUMENT_TYPE.MP3;
        } else if ("mp4".equals(suffix)) {
            return DOCUMENT_TYPE.MP4;
        } else {
            return DOCUMENT_TYPE.WHITEBOARD;
        }
    }

    public static boolean isWhiteboard(DOCUMENT_TYPE type) {
        return type == DOCUMENT_TYPE.WHITEBOARD;
    }

    public static boolean isMp3(DOCUMENT_TYPE type) {
        return type == DOCUMENT_TYPE.MP3;
    }

    public static boolean isMp4(DOCUMENT_TYPE type) {
        return type == DOCUMENT_TYPE.MP4;
    }

    public static String stripPrefix(String docPath) {
        if (TextUtils.isEmpty(docPath)) {
            return "";
        }
        // With no underscore indexOf gives -1, so substring(0) returns the whole path;
        // "12_notes.pdf" gives "notes.pdf".
        int prefixIndex = docPath.indexOf("_");
        return docPath.substring(prefixIndex + 1);
    }
}
