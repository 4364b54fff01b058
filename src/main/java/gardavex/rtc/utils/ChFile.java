/*
 * Static file helpers built on java.io that copy, recursively delete, read and write files by
 * path, logging through the TAG inherited from ChObject. copyDirectory walks a tree and hands each
 * regular file to copyFile, and delete recurses the same way into subdirectories. Streams are
 * opened inside try blocks and closed in finally, so they are closed both on normal return and
 * when reading or writing throws.
 */
package gardavex.rtc.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ChFile extends ChObject {
	public static final int OP_UNIT_SIZE = 1024;

	public static void copyDirectory(String sourceDir, String destDir)
            throws IOException {

        // mkdirs creates any missing parents and its result is ignored. If sourceDir is not a
        // readable directory, listFiles returns null and the loop throws NullPointerException.
        new File(destDir).mkdirs();
        File[] file = (new File(sourceDir)).listFiles();
        for (int i = 0; i < file.length; i++) {

            if (file[i].isFile()) {
                File sourceFile = file[i];
                // Files land directly under destDir by name, so an existing file of that name is
                // overwritten.
                File targetFile = new File(
                        new File(destDir).getAbsolutePath()
                                + File.separator + file[i].getName());
                copyFile(sourceFile, targetFile);
            }
            if (file[i].isDirectory()) {
                String dir1 = sourceDir + "/" + file[i].getName();
                String dir2 = destDir + "/" + file[i].getName();
                // Subdirectories recurse with '/'-joined paths, so a tree a/b/c.txt is copied one
                // level per call.
                copyDirectory(dir1, dir2);
            }
        }
    }

    public static void copyFile(File sourceFile, File targetFile)
            throws IOException {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;

        try {

            // Copies in OP_UNIT_SIZE byte chunks and writes len bytes each pass, so a 2500-byte
            // file takes writes of 1024, 1024 and 452 before read returns -1.
            byte[] b = new byte[OP_UNIT_SIZE];
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

            outBuff = new BufferedOutputStream(
                    new FileOutputStream(targetFile));

            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } finally {

            if (inBuff != null)
                inBuff.close();
            if (outBuff != null)
                outBuff.close();
        }

    }

    public static void delete(String file) throws IOException {

        File f = new File(file);
        // Only existing directories are handled; a path to a plain file or a missing path returns
        // without deleting anything.
        if (f.exists() && f.isDirectory()) {
            if (f.listFiles().length == 0) {
                f.delete();
            } else {
                // Each child directory is emptied by the recursive call before its own delete. The
                // directory passed in is deleted only when it was empty on entry; otherwise its
                // contents go and it remains.
                File delFile[] = f.listFiles();
                for (int i = 0; i < delFile.length; i++) {
                    if (delFile[i].isDirectory()) {
                        delete(delFile[i].getAbsolutePath());
                    }
                    delFile[i].delete();
                }
            }
        }
    }

    public static byte[] read(String file) throws IOException {
        File f = new File(file);
        if (f.exists() && f.isFile()) {
            // Array lengths are int, so a file over Integer.MAX_VALUE bytes is rejected with null
            // instead of being allocated.
            if (f.length() > Integer.MAX_VALUE) {
                Log.e(TAG, "file is too large.");
                return null;
            }
            FileInputStream in = null;
            byte[] buf = null;
            try {
                in = new FileInputStream(f);
                // The buffer size comes from available() and is filled by a single read call.
                buf = new byte[in.available()];
                in.read(buf);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            return buf;
        }
        return null;
    }

    /**
     * Returns only the first line, or null for a missing path, an empty file or a read error,
     * which is logged and not rethrown.
     */
    public static String readLine(String file) throws IOException {
        String str = null;
        File f = new File(file);
        if (f.exists() && f.isFile()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(f));
                str = in.readLine();
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "exception -- JJFile.readLine: " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return str;
    }

    public static void write(byte[] buf, String file) throws IOException {
        FileOutputStream out = null;
        try {
            File f = new File(file);
            // FileOutputStream creates the file or truncates an existing one, so buf fully
            // replaces its content.
            out = new FileOutputStream(f);
            out.write(buf);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
