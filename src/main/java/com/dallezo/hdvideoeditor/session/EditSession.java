/*
 * Holds plain public static floats with no logic, so the last writer wins and nothing here keeps
 * duration equal to endTime minus startTime.
 */
package com.dallezo.hdvideoeditor.session;

/**
 * The edit range, in seconds, that the trimmer publishes and FFmpegRunner reads ("-ss" and "-t").
 * Static, so it is shared by every screen; EditorActivity resets it for each new video.
 */
public class EditSession {
    public static float startTime;
    public static float endTime;
    // endTime - startTime
    public static float duration;
    // Mp3AddActivity's range on the audio track
    public static float audioStartTime;
    public static float audioDuration;
    // Length of the clip that createPreview writes
    public static float previewDuration;
}
