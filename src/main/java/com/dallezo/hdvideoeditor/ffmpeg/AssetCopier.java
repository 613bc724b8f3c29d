/*
 * Copies an input stream into a file in 8 KB chunks until the stream ends, then flushes and closes
 * both. The stream is closed after copy, so a second call has nothing left to read.
 */
package com.dallezo.hdvideoeditor.ffmpeg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream (e.g. a bundled asset) to a file. Both streams are closed after the copy.
 */
public class AssetCopier {

    private InputStream in;
    private String destPath;

    public AssetCopier(InputStream in, String destPath) {
        this.in = in;
        this.destPath = destPath;
    }

    public void copy() throws IOException {
        // Creates the file at destPath, or truncates it if it already exists.
        OutputStream out = new FileOutputStream(destPath);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Writes only the bytes read in this round, because the last chunk is usually shorter
            // than the buffer.
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        in.close();
    }
}
