/*
 * Stream helpers: copying one stream to another, and closing while ignoring nulls and failures.
 */
package com.sdk.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    public static void copyContent(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read() returns -1, then flushes; neither stream is closed.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * A null stream is skipped and an IOException from close() is swallowed, so this can sit in
     * finally blocks.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
