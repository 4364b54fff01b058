/*
 * Gathers everything left in an InputStream into one byte array, copying up to 1 KB per read.
 */
package com.gardavex.whiteboardsdk.pdfview.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        // read may return fewer than 1024 bytes, so only that many are written, and -1 ends the
        // loop.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
