/*
 * Appends timestamped, tagged lines to a per-weekday text file in the log directory on external
 * storage, after deleting files there unmodified for over five days. Every step sits inside a try
 * block, so a logging failure is only printed and never reaches the caller.
 */
package com.tools.netgel.wifile.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static void log(String tag, String msg) {
        try {
            deleteOldFiles(5, Environment.getExternalStorageDirectory().getPath() + DatabaseHelper.logDirectory);
            // one log file per day of the week
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", WiFileSettings.locale);
            Date currentDateandTime = new Date();
            String day = simpleDateformat.format(currentDateandTime);
            // Because files older than five days are deleted first, last week's file for this
            // weekday is removed before today's lines go in.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + DatabaseHelper.logDirectory, "log_" + day + ".txt");
            if (!file.exists())
                file.createNewFile();
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            // The digits act as minimum field widths, not argument positions.
            bufferedWriter.write(String.format("%1s [%2s]:%3s\r\n", new Date(), tag, msg));
            bufferedWriter.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void deleteOldFiles(int days, String rootPath) {
        File root = new File(rootPath);
        if (root.exists()) {
            File[] files = root.listFiles();
            // Five days gives 432,000,000 ms; the product is int arithmetic, which stays in range
            // only for up to 24 days.
            long purgeTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
            for (File file: files) {
                if (file.lastModified() < purgeTime) {
                    if (!file.delete()) {
                        System.err.println("Unable to delete file: " + file);
                    }
                }
            }
        }
    }
}
