/*
 * Keeps one tab-separated text file under FileUtils.getHomeDir(), named after the given name plus
 * ".csv". The constructor makes sure the directory and the file exist and notifies the media
 * scanner about them. readAll parses the whole file with OpenCSV, and appendLine either appends a
 * bare separator or rewrites the text after the last separator.
 */
package com.weltatia.ks.utils;

import com.opencsv.CSVReader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class CSVHelper {

    public String filePath = "";

    public CSVHelper(Context context, String filename) {

        try {
            File homeDir = FileUtils.getHomeDir();
            if(!homeDir.exists()) {
                // mkdir creates only the last directory level and returns false on failure without
                // throwing.
                homeDir.mkdir();
                scanMediaFile(context, homeDir.toString(), false);
            }

            filePath = homeDir.getPath() + File.separator + filename + ".csv";
            File defaultLog = new File(filePath);
            // createNewFile leaves an existing file untouched, so earlier contents survive when a
            // new helper is created.
            defaultLog.createNewFile();
            scanMediaFile(context, defaultLog.toString(), false);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Doubles quotes and backslashes, so a"b\ becomes a""b\\.
     */
    private static String escapeCsvField(String value)
    {
        if (value.contains("\"")) {
            value = value.replace("\"", "\"\"");
        }
        if (value.contains("\\")) {
            value = value.replace("\\", "\\\\");
        }
        return value;
    }

    /**
     * With isCheckRemove set, the scan callback deletes the media store entry it gets back. Every
     * call shown passes false.
     */
    private static void scanMediaFile(final Context context, String filePath, final boolean isCheckRemove) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{ filePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if(isCheckRemove && uri != null) {
                        context.getContentResolver().delete(uri, null, null);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits fields on tab characters and returns null instead of throwing when the file cannot be
     * read.
     */
    public List<String[]> readAll() {
        try {
            CSVReader csvReader = new CSVReader(new FileReader(filePath), "\t".charAt(0));
            List<String[]> list = csvReader.readAll();
            csvReader.close();
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void appendLine(String line) {

        try {
            // A lone tab or newline is appended as it is, because escaping leaves both unchanged.
            if("\t".equals(line) || "\n".equals(line)) {
                FileWriter csvWriter = new FileWriter(filePath, true);
                csvWriter.write(escapeCsvField(line));
                csvWriter.close();
                return;
            }
            // Overwrite everything after the last tab or newline with the new field
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            long curOffset = raf.length();

            // Walks back one byte at a time. If the file has no separator, curOffset ends at 0 and
            // the whole file is replaced. For contents a\tb, appendLine("c") leaves a\tc.
            for(;curOffset > 0;) {
                curOffset--;
                raf.seek(curOffset);
                byte b = raf.readByte();
                if(b == '\n' || b == '\t') {
                    curOffset++;
                    break;
                }
            }
            // getBytes uses the platform default charset, and setLength drops any old bytes past
            // the new text.
            byte[] newData = escapeCsvField(line).getBytes();
            raf.seek(curOffset);
            raf.write(newData);
            raf.setLength(curOffset + newData.length);
            raf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
