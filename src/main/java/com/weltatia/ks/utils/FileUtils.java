/*
 * Copies bundled assets to device storage, finds or creates app directories on external storage,
 * and counts the lines in a file. copyAssetIfMissing opens an asset and passes the stream to
 * writeStreamToFile, which reads all of it before writing. Every directory getter goes through
 * ensureStorageDir with names from Config, choosing the base path by API level.
 */
package com.weltatia.ks.utils;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.cleveroad.sample.utils.ClosableUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;

public class FileUtils {

    /**
     * Returns true after a copy and also when the destination already exists, in which case
     * nothing is read; any exception while opening or writing gives false.
     */
    public static boolean copyAssetIfMissing(AssetManager assetManager, String assetPath, String destPath) {
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            Logger.debug("copyAsset", "from " + assetPath + " to " + destPath);
            try {
                final InputStream in = assetManager.open(assetPath);
                writeStreamToFile(in, destPath);
                in.close();
            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the whole stream into memory before opening the file, so the destination is only
     * replaced once reading has finished; the input stream is not closed here.
     */
    public static void writeStreamToFile(final InputStream in, final String destPath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1)
            baos.write(buffer, 0, len);

        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destPath));
        bos.write(baos.toByteArray());
        bos.flush();
        baos.reset();
        baos.close();
        bos.close();
    }

    // Uses the Documents directory on API 30+, the external storage root before that
    public static File ensureStorageDir(String oldPath, String newPath) {
        File dir;
        if (Build.VERSION.SDK_INT >= 30) {
            // The subpath is joined as plain text, so it needs its own leading separator to become
            // a child of the base directory.
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + newPath);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + oldPath);
        }
        // Gives null when the directory is absent and cannot be created, so callers of the getters
        // must handle null.
        return (dir.exists() || dir.mkdirs()) ? dir : null;
    }

    public static File getHomeDir() {
        return ensureStorageDir(Config.dataDirName, Config.appDirName);
    }

    public static File getLogDir() {
        return ensureStorageDir(Config.logDirPath, Config.appLogDirName);
    }

    public static File getRBGDir() {
        // Passes the same arguments as getHomeDir, so both return the same directory.
        return ensureStorageDir(Config.dataDirName, Config.appDirName);
    }

    public static File getSimulatorDir() {
        return ensureStorageDir(Config.simulatorDirPath, Config.appSimulatorDirName);
    }

    public static int countLines(File sourceFile) {
        LineNumberReader reader = null;
        FileReader fileReader = null;
        int lines = 0;
        try {
            fileReader = new FileReader(sourceFile);
            reader = new LineNumberReader(fileReader);
            // skip consumes characters while LineNumberReader counts the line terminators it
            // passes; the loop ends when skip returns 0 at end of file.
            while (reader.skip(Long.MAX_VALUE) > 0) {
                // Do nothing
            }
            lines = reader.getLineNumber();
        } catch (Exception e) {
            // On any failure the count stays 0, so a result of 0 can mean an empty file or an
            // error.
            Log.e("CSVHelper", "calculateLinesCount method error ", e);
        } finally {
            ClosableUtil.closeWithoutException(reader);
            ClosableUtil.closeWithoutException(fileReader);
        }
        return lines;
    }

}
