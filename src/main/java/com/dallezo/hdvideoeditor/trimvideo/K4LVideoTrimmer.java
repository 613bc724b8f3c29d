/*
 * Builds a vertical layout of a VideoView, a range bar that setMaxDuration inserts, and a text
 * line. Dragging the bar goes through the listener into setRange, which writes the shared edit
 * range and the label, and then the video seeks to the range's start. Until setMaxDuration runs
 * there is no bar, and EditSession keeps whatever values it had before.
 */
package com.dallezo.hdvideoeditor.trimvideo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallezo.hdvideoeditor.ffmpeg.RangeSeekBar;
import com.dallezo.hdvideoeditor.session.EditSession;
import com.dallezo.hdvideoeditor.utils.VideoUtils;

/**
 * The tool screens' timeline (id timeLine): the video over a range bar of 0..maxDuration seconds
 * and the range as text. Whenever the range is set or dragged it is published to EditSession's
 * startTime, endTime and duration, which the tools' ffmpeg calls read.
 */
public class K4LVideoTrimmer extends LinearLayout {

    // The video of the latest trimmer, so screens can ask whether it is playing
    public static VideoView videoView;
    private VideoView video;
    private RangeSeekBar<Integer> rangeSeekBar;
    private TextView rangeText;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        video = new VideoView(context);
        videoView = video;
        // Zero height with weight 1 lets the video take all the height that the bar and the text
        // leave.
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        rangeText = new TextView(context);
        rangeText.setGravity(Gravity.CENTER);
        addView(rangeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Replaces the range bar with one of 0..seconds and selects the whole video
    public void setMaxDuration(int seconds) {
        // Drops the previous bar, so repeated calls leave only one bar in the layout.
        removeView(rangeSeekBar);
        rangeSeekBar = new RangeSeekBar<Integer>(0, seconds, getContext());
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeSeekBarListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                setRange(minValue, maxValue);
                // VideoView seeks in milliseconds, so a start of 12 s seeks to 12000.
                video.seekTo(minValue * 1000);
            }
        });
        // Index 1 places the bar between the video at index 0 and the text.
        addView(rangeSeekBar, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Publishes the full range at once, e.g. 45 gives start 0, end 45, duration 45 and the
        // label 00:00 - 00:45.
        setRange(0, seconds);
    }

    private void setRange(float start, float end) {
        EditSession.startTime = start;
        EditSession.endTime = end;
        EditSession.duration = end - start;
        rangeText.setText(VideoUtils.formatTime((long) (start * 1000)) + " - " + VideoUtils.formatTime((long) (end * 1000)));
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        rangeText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void pauseVideo() {
        video.pause();
    }

    // Plays when paused and pauses when playing
    public void togglePlayback() {
        if (video.isPlaying()) {
            video.pause();
        } else {
            video.start();
        }
    }
}
