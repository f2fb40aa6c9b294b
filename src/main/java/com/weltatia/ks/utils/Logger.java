package com.weltatia.ks.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/*
 * Output System Logs
 * if visible is true: also append the logs to a timestamped file in the log directory
 * when file logging is enabled in Config
 */
public class Logger {
    private static boolean visible = true;
    private static String logFilePath;

    public static void debug(String tag, String message) {
        if (visible) {
            Log.d(tag, message);
            writeToFile("DEBUG", tag + ":\t" + message);
        }
    }

    /**
     * Deletes every entry in the directory whose modification time is older than
     * Config.logRetentionDays days ago. The sort does not change which files are deleted.
     */
    public static void deleteOldLogs(File logFile) {
        File[] files = logFile.listFiles();
        if (files == null) // if not found
            return;

        // sort from newly to old the logs
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(final File object1, final File object2) {
                return Long.compare(object2.lastModified(), object1.lastModified());
            }
        });

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, Config.logRetentionDays * -1); // keep logs of the configured number of days
        long compareTime = c.getTimeInMillis();

        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.lastModified() < compareTime)
                f.delete();
        }
    }

    public static void error(String tag, String message) {
        if (visible) {
            Log.e(tag, message);
            writeToFile("ERROR", tag + ":\t" + message);
        }
    }

    public static void info(String tag, String message) {
        if (visible) {
            Log.i(tag, message);
            writeToFile("INFO", tag + ":\t" + message);
        }
    }

    /**
     * getLogDir returns null when the directory cannot be created. That case throws here, and
     * writeToFile catches it.
     */
    public static void initLogFile() {
        File logDir = FileUtils.getLogDir();

        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        deleteOldLogs(logDir);

        // Create file name
        Date curTime = new Date();
        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String fileName = dt.format(curTime) + ".log";
        // One file per process run, named like 20240102_030405.log; a new file is only chosen when
        // logFilePath is still null.
        logFilePath = logDir + File.separator + fileName;
    }

    public static void warn(String tag, String message) {
        if (visible) {
            Log.w(tag, message);
            writeToFile("WARN", tag + ":\t" + message);
        }
    }

    /**
     * Does nothing unless Config.fileLogEnabled is set. It opens and closes the file on every call,
     * and failures go only to logcat so logging never throws.
     */
    private static void writeToFile(String logLevel, String message) {
        if (!Config.fileLogEnabled) return;
        try {
            if (logFilePath == null) {
                initLogFile();
            }
            File myFile = new File(logFilePath);
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            
            Date curTime = new Date();
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateString = dt.format(curTime);
            FileWriter fileWriter = new FileWriter(myFile, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(dateString + " [" + logLevel + "] " + message + "\n");
            bufferedWriter.close();
            fileWriter.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } 
    }
    /**
     * When false, the debug, info, warn and error methods write neither to logcat nor to the file.
     */
    public static void setVisibleLog(boolean b) {
        visible = b;
    }
}
