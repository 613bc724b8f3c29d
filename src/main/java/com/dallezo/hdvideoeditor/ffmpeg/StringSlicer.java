/*
 * Cuts a value out of text by finding a start marker and the first end marker after it, and
 * returns "" instead of throwing when either is missing.
 */
package com.dallezo.hdvideoeditor.ffmpeg;

public class StringSlicer {

    /**
     * Returns the text between the first start and the next end after it, e.g. "frame=250fps=30"
     * with "frame=" and "fps=" gives "250". Gives "" when either is missing.
     */
    public static String slice(String text, String start, String end) {
        int from = text.indexOf(start);
        // The end is searched for only after the start marker, so an end marker that appears
        // earlier is ignored.
        int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
        return to < 0 ? "" : text.substring(from + start.length(), to);
    }
}
