/*
 * Runs an external ffmpeg binary to trim, re-encode, filter, join, split and mux media, and to
 * read a video's frame rate and a frame count from ffmpeg's output. Each ffmpeg method builds a
 * fixed argument list, starts the process with stderr merged into stdout, and reads the output
 * line by line until the stream ends. Most commands take their trim window from EditSession's
 * static timing fields, so those must be set before the call. The static frameRate and frameCount
 * fields carry results between calls: probeVideoFrameRate fills frameRate for
 * encodeAndCountFrames, which fills frameCount for renameSequence.
 */
package com.dallezo.hdvideoeditor.ffmpeg;

import android.os.Environment;
import android.util.Log;

import com.dallezo.hdvideoeditor.session.EditSession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegRunner {
    /**
     * Set only by probeVideoFrameRate and read by encodeAndCountFrames as its output rate; until a
     * probe succeeds it holds 0.0, which is passed on as "-r 0.0".
     */
    public static float frameRate;
    /**
     * Set only by encodeAndCountFrames from ffmpeg's final summary line; renameSequence uses it as
     * the highest target number.
     */
    public static int frameCount;
    public static void encodeAndCountFrames(String inputFile, String outputFile)
    {
        try {
            // "-ss" and "-t" placed before "-i" seek and limit the input, while the "-r" after it
            // sets the output rate from the float's text, so 29.97f becomes "29.97" and 30f
            // becomes "30.0".
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-ss",
                    "" + EditSession.startTime, "-t", "" + EditSession.duration, "-i",inputFile,  "-r", frameRate + "", outputFile).redirectErrorStream(true);

            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            // Draining the merged output until readLine returns null lets the method return only
            // once ffmpeg closes its output. Lines that never contain "Lsize" leave frameCount
            // unchanged.
            while ((line = reader.readLine()) != null) {
                Log.w("", "***" + line + "***");
                // The final summary line carries the total number of frames written
                if(line.contains("Lsize"))
                {
                    // Removing whitespace turns "frame=  450 fps= 30 q=-1.0 Lsize=2048kB" into
                    // "frame=450fps=30q=-1.0Lsize=2048kB", so the text between the "frame=" and
                    // "fps=" markers is "450". A NumberFormatException from parseInt is not caught
                    // here.
                    String frames=StringSlicer.slice(line.replaceAll("\\s+",""),"frame=","fps=");
                    frameCount =Integer.parseInt(frames);
                    System.out.println("ttfps=="+ frameCount);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The "-r" and "-vcodec mjpeg" options come before "-i", so they describe the input: it is
     * read as MJPEG at the given rate. The "-t" after the input caps the output at
     * EditSession.duration seconds, and audio is copied unchanged.
     */
    public static void encodeMjpegSequence(String fps, String inputFile, String outputFile)
    {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-r",
                    fps, "-vcodec", "mjpeg", "-i", inputFile,"-c:a", "copy", "-preset",
                    "ultrafast", "-t",EditSession.duration+"", outputFile).redirectErrorStream(true);

            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }



        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads ffmpeg's stream info for the given file and stores the video frame rate.
     */
    public static void probeVideoFrameRate(String path)
    {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg",
                    "-i",path).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line ;
            while ((line = reader.readLine()) != null) {
                // Matches any stream header whose type is Video, with or without language tags,
                // for example "Stream #0:0(eng): Video" or "Stream #0:1: Video". Each matching
                // line overwrites frameRate, so the last video stream listed wins.
                Pattern pattern = Pattern.compile("\\s*Stream #\\d+:\\d+(\\(\\w+\\)\\s*)*:\\s*Video");
                Matcher matcher = pattern.matcher(line);

                if (matcher.find()) {
                    System.out.println("MATCH");

                    // Only stream #0:0 lines with an "eng" tag, an "und" tag or no tag, indented
                    // by exactly four spaces, take the field-splitting path. Any other matching
                    // video line is sliced directly between "kb/s, " and " fps".
                    if(line.startsWith("    Stream #0:0(eng): Video:")||line.startsWith("    Stream #0:0(und): Video:")||line.startsWith("    Stream #0:0: Video:")) {
                        String compactLine = line.replaceAll("\\s+", "");
                        System.out.println(compactLine);
                        String[] fields = compactLine.split(",");
                        // Whitespace is gone by now, so ", yuv420p, 1920x1080, 17000 kb/s, 30 fps,
                        // 30 tbr" splits into [1]"yuv420p" through [5]"30tbr". A tagged pixel
                        // format such as "yuv420p(tv, bt709)" adds a comma, which moves "29.97fps"
                        // into index 5; a tag with more commas, or a line without a bitrate, moves
                        // it elsewhere, so the field that ends in "fps" is taken where there is one.
                        // A line with fewer than six fields throws ArrayIndexOutOfBoundsException,
                        // which is not caught here.
                        String rateField = fields[5];
                        for (String field : fields) {
                            if (field.endsWith("fps")) {
                                rateField = field;
                            }
                        }
                        System.out.println("TBR line--" + rateField);
                        // When no field ends in "fps" and field 5 is the tbr, the rate is sliced
                        // from the original line, because its ", " and " fps" separators still
                        // contain spaces there.
                        if (rateField.endsWith("tbr")) {
                            System.out.println("FPS---" + StringSlicer.slice(line, "kb/s, ", " fps"));
                            String rate=StringSlicer.slice(line, "kb/s, ", " fps");
                            Log.i("Fps From Uri-"+rate,""+rate);
                            frameRate = Float.parseFloat(StringSlicer.slice(line, "kb/s, ", " fps"));

                        } else {
                            // For a field such as "29.97fps", splitting on "fps" leaves "29.97",
                            // which parses to 29.97f.
                            String rate = rateField.split("fps")[0];
                            frameRate = Float.parseFloat(rate);

                        }
                        System.out.println("camera--" + frameRate);
                    }
                    else
                    {
                        // With "..., 1920x1080, 17000 kb/s, 30 fps, 30 tbr" the text between
                        // "kb/s, " and " fps" is "30". A NumberFormatException from parseFloat is
                        // not caught here.
                        System.out.println("FPS---" + StringSlicer.slice(line, "kb/s, ", " fps"));
                        frameRate = Float.parseFloat(StringSlicer.slice(line, "kb/s, ", " fps"));
                    }
                }
                else
                {
                    System.out.println("NO MATCH");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void concatenateClips(ArrayList<String> clips, String output)
    {
        // The list file is written before ffmpeg starts, and its path is returned even when
        // writing it failed.
        String listFilePath = writeConcatList(clips);

        try {
            // The concat demuxer with "-c copy" joins the clips without re-encoding, so all clips
            // need the same codecs and parameters. "-safe 0" lets the list name absolute paths.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-f",
                    "concat", "-safe", "0", "-i", listFilePath, "-c", "copy", output).redirectErrorStream(true);

            // Reading the output to its end makes the call return only after ffmpeg has closed its
            // output, which follows the end of the join.
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line ;
            Log.v("", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                Log.v("", "***" + line + "***");
            }
            Log.v("", "---Ending FFMPEG---");
        } catch (IOException e) {
            Log.v("", "SAmple Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Writes a list of clips to concatenate to a file and returns the path to
     * that file.
     */

    private static String writeConcatList(ArrayList<String> clips)
    {
        // The list always goes to the same VEditor/temp/sample.txt under external storage, so each
        // call overwrites the previous list. mkdirs creates the temp folder on first use.
        File concatFile = new File(Environment.getExternalStorageDirectory().getPath()+"/VEditor/"+ "temp/"+ "sample.txt");
        concatFile.getParentFile().mkdirs();
        try {
            // A FileNotFoundException from opening the stream reaches the outer catch, which logs
            // it and falls through to return the same path.
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(concatFile)));
            try {
                for (String clipPath : clips) {
                    // Each clip becomes one concat-demuxer entry, so "/sdcard/a.mp4" is written as
                    // the line "file '/sdcard/a.mp4'". The clips are joined in list order.
                    writer.write("file '" + clipPath + "'\n");
                    Log.d("", "Writing to list file: file '" + clipPath + "'");
                }
                // The writer is closed only after every clip has been written. An IOException is
                // printed and any other Throwable is dropped without logging, and the path is
                // returned either way.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
            Log.d("Wrote list file to " + concatFile.getAbsolutePath(), "");

            return concatFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  concatFile.getAbsolutePath();
    }

    // Renames numbered frame files so that their order is reversed
    public static void renameSequence(String sourcePattern,String targetPattern)
    {
        // i counts up from 1 while j counts down from frameCount, so each file i is moved to
        // number frameCount + 1 - i. With frameCount 3, this gives 1→3, 2→2 and 3→1.
        int i=1,j=frameCount;
        boolean done=false;
        // The loop body runs at least once. With frameCount at 0 it renames 1 to 0, then --j gives
        // -1 and the loop stops.
        while(!done)
        {

            // The pattern is formatted with the counter and appended directly to the
            // external-storage root, so "/VEditor/img%03d.jpg" with i = 7 gives
            // ".../VEditor/img007.jpg". The pattern therefore needs a leading slash.
            File source = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+String.format(sourcePattern,i));
            File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+String.format(targetPattern,j));
            // The boolean from renameTo is not checked, so a missing source file is skipped
            // silently.
            source.renameTo(dest);
            if(--j<=0)
            {
                done=true;
            }
            i++;
        }

    }


    /**
     * start and length are passed to ffmpeg as given, and size is a WxH string such as "640x360".
     * Video is re-encoded as h264 with the ultrafast preset, audio is copied, and "-strict -2"
     * permits experimental encoders.
     */
    public static void trimAndScale(String inputPath, String start, String length, String size, String outputPath)
    {
        try {
            Log.i("original","original");
            // "-r 25" after "-i" sets the output's frame rate; each frame keeps its time in the clip.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-ss", start,
                    "-t", length, "-i", inputPath, "-r", "25", "-s", size, "-c:v", "h264", "-preset",
                    "ultrafast", "-c:a", "copy", "-strict", "-2", outputPath).redirectErrorStream(true);

            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.v("", "***" + line + "***");
            }
            Log.v("", "***Ending FFMPEG***");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }


    public static void muxAudioVideo(String videoTrack, String audioTrack, String outputFile)
    {
        try {
            // Each input has its own "-ss" and "-t", so video and audio are cut from separate
            // windows. With startTime 5, duration 10, audioStartTime 30 and audioDuration 20, the
            // output takes video from 5 to 15 s and audio from 30 to 50 s. The final "-t" trims
            // the output to 10 s.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", videoTrack, "-ss", "" + EditSession.audioStartTime, "-t", EditSession.audioDuration + "",
                    "-i", audioTrack, "-c:v", "copy", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", EditSession.duration + "",
                    outputFile
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void encodeH264(String inputPath, String outputPath)
    {
        try {
            // No trim is applied: the whole input is re-encoded with libx264, and the audio is
            // handled by ffmpeg's default for the output format.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-i", inputPath, "-c:v", "libx264", "-preset", "ultrafast",
                    outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    /**
     * The filter string is one argument, and ProcessBuilder passes it straight to ffmpeg without a
     * shell, so it needs no shell quoting. The output runs at 12 fps and "-an" drops audio.
     */
    public static void applyVideoFilter(String inputPath, String filter, String outputPath)
    {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y", "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", inputPath, "-r", "12", "-vf", filter,"-an",
                    outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    /**
     * Needs a palette image made by generatePalette first. The graph samples the first input at 10
     * fps, scales it to 320 px wide with the height kept in proportion (-1), labels it [x] and
     * applies the palette from the second input. Its trim window and filter chain match
     * generatePalette so the colours fit.
     */
    public static void createGifWithPalette(String inputPath,String palettePath,String outputPath)
    {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", inputPath,"-i",palettePath,"-filter_complex","fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse",
                    outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void generatePalette(String inputPath,String outputPath)
    {
        try {
            // The same trim, fps and scale chain as createGifWithPalette, ending in palettegen, so
            // the palette is built from exactly the frames that will later be drawn with it.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg",
                    "-y","-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", inputPath,"-vf","fps=10,scale=320:-1:flags=lanczos,palettegen",
                    outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void extractAudio(String input,String output)
    {
        try {
            // "-vn" drops video and "-acodec copy" keeps the source audio bytes, so the output
            // file's container must accept the source's audio codec.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", input,"-y","-vn","-acodec","copy", "-strict","experimental",
                    output
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void extractVideoStream(String input,String output)
    {
        try {
            // The video stream is copied without re-encoding and "-an" drops audio. With stream
            // copy, the cut point follows the input's keyframes rather than the exact startTime.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", input,"-vcodec","copy","-an",
                    output
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void applyFilter(String input,String filter,String output)
    {
        try {
            // The filter forces the video to be re-encoded with ffmpeg's default encoder for the
            // output, and "-strict experimental" permits experimental encoders.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", input,"-vf",filter,"-strict","experimental",
                    output
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void transcodeWithFilter(String inputPath,String filter,String outputPath)
    {
        try {
            // The filter is applied, the output is set to 25 fps, and the video is encoded with
            // libx264 ultrafast over the session's trim window.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", inputPath,"-r","25","-vf",filter,"-c:v","libx264","-preset","ultrafast",
                    outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void createPreview(String input,String filter,String output)
    {
        try {
            // Matches applyVideoFilter except that the clip length is EditSession.previewDuration
            // rather than duration, so previews stay short.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.previewDuration + "", "-i", input,"-r","12","-vf",filter,"-an",
                    output
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void splitIntoSegments(String inputPath,int timeSeconds,String outputPattern)
    {
        try {
            // The segment muxer writes consecutive files named by outputPattern, such as
            // "part%03d.mp4", with every stream kept ("-map 0") and copied. Because of the copy,
            // cuts fall on keyframes, so segments can run past timeSeconds.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg","-y", "-i",inputPath,
                    "-f", "segment","-segment_time", timeSeconds+"","-c","copy","-map","0",outputPattern
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void copyStreams(String inputPath,String outputPath)
    {
        try {
            // Trims to the session window and copies every stream without re-encoding.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", inputPath,"-c","copy","-strict","experimental",
                    outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }
    public static void overlayVideo(String inputPath, String watermark, String outputPath)
    {
        try {
            // The second input is composited over the first; overlay's default position is the
            // top-left corner. "-pix_fmt yuv420p" fixes the pixel format of the libx264 output.
            ProcessBuilder processBuilder = new ProcessBuilder("/data/data/com.dallezo.hdvideoeditor/ffmpeg", "-y",
                    "-ss", "" + EditSession.startTime, "-t", EditSession.duration + "", "-i", inputPath,"-i",watermark,"-filter_complex","'overlay'",
                    "-pix_fmt","yuv420p", "-c:v","libx264","-preset","ultrafast", outputPath
            ).redirectErrorStream(true);
            Process process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop","After While");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
