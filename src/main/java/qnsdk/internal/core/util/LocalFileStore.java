/*
 * One open helper serves two jobs. The cache file qn_init_file under getFilesDir is written and
 * checked here. readFile and fileExists take either a plain path or an asset-prefixed path, whose
 * prefix is stripped before opening it from the app's assets. readText also reads HTTP answers for
 * RequestEncoder, and all text is UTF-8.
 */
package qnsdk.internal.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The init file as the cloud last sent it, kept in the app's files; and reading init files,
 * "file:///android_asset/..." paths from the app's assets.
 */
public class LocalFileStore {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String FILE_NAME = "qn_init_file";

    public static String getFilePath(Context context) {
        return new File(context.getFilesDir(), FILE_NAME).getAbsolutePath();
    }

    public static boolean hasLocalFile(Context context) {
        return new File(getFilePath(context)).isFile();
    }

    public static boolean writeFile(Context context, String content) {
        // FileOutputStream truncates, so each write replaces the whole file. content must not be
        // null, since getBytes would throw outside the IOException catch.
        try (OutputStream out = new FileOutputStream(getFilePath(context))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileExists(Context context, String path) {
        // Plain paths use isFile, so a directory answers false. Asset paths can only be tested by
        // opening them, and the stream is closed right away.
        if (!path.startsWith(ASSET_PREFIX)) {
            return new File(path).isFile();
        }
        try (InputStream in = open(context, path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Null when the file can't be read. */
    public static String readFile(Context context, String path) {
        try (InputStream in = open(context, path)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static InputStream open(Context context, String path) throws IOException {
        return path.startsWith(ASSET_PREFIX) ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : new FileInputStream(path);
    }
}
