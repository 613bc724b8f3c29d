/*
 * Static helpers and process-wide fields shared by the screens: the output folder paths, a folder
 * listing filtered by MIME type, time labels, folder creation and removal, and saving a bitmap as
 * a JPEG. A write to one of these static fields is what the next reader sees. storagePath is read
 * once, when the class loads.
 */
package com.dallezo.hdvideoeditor.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shared paths, file helpers and static values that the tool screens set and read.
 */
public class VideoUtils {

    // The external storage root, without a trailing "/"
    public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    // Under storagePath: every tool writes here and MyCreationActivity lists it
    public static String appFolderName = "VEditor/Videos";
    // The creations folder that VideoListAdapter plays from
    public static File videoList = new File(storagePath + "/" + appFolderName + "/");

    public static float fastDuration;
    public static float slowDuration;
    public static int segmentCount;
    // When false, back on the editor opens the gallery instead of finishing; the gallery clears it
    public static boolean exitOnBack = true;
    public static String statusText;

    /**
     * Paths of the files in dir whose MIME type, guessed from the name, starts with type (e.g.
     * "video"), in listing order. A missing folder gives an empty list.
     */
    public static ArrayList<String> getFilePaths(File dir, String type) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files == null) {
            return paths;
        }
        for (File file : files) {
            String name = file.getName();
            // The extension is the text after the last dot, lowercased, e.g. Clip.MP4 gives mp4; a
            // name with no dot uses the whole name, which usually maps to no type and is skipped.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            // A prefix match, so "video" accepts video/mp4 and video/x-matroska alike.
            if (mime != null && mime.startsWith(type)) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    // The videos of the creations folder, in the same order as getFilePaths gives them
    public static ArrayList<String> getVideoList(File folder) {
        return getFilePaths(folder, "video");
    }

    /**
     * "mm:ss", or "h:mm:ss" when there are hours, e.g. 65000 gives "01:05". A negative time gets
     * one leading "-".
     */
    public static String formatTime(long millis) {
        if (millis < 0) {
            // E.g. -1500 formats 1500 as 00:01 and adds the sign, giving -00:01.
            return "-" + formatTime(-millis);
        }
        // Integer division drops the milliseconds, so 65999 counts as 65 s.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // E.g. 3725000 ms is 3725 s: 1 hour, 62 % 60 = 2 minutes and 5 seconds, so 1:02:05,
            // with no leading zero on the hour.
            return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    // Creates the folder along with any missing parents
    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    public static void deleteRecursive(File file) {
        // Children are deleted first, because a folder has to be empty before delete can remove
        // it.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    // Saves the editor's snapshot as a JPEG in the creations folder
    public static void saveBitmap(Bitmap bitmap) {
        // The stamp has one-second resolution, so the file name changes once per second.
        String date = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
        File file = new File(storagePath + "/" + appFolderName + "/Snapshot_" + date + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
