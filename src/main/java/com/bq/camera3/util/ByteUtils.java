/*
 * Formats byte counts for logs, copies streams in 1 KB chunks, and checks a requested size against
 * the free bytes of the shared memory pool, logging both sizes formatted.
 */
package com.bq.camera3.util;

import com.bq.ralrator.memory.PoolHolder;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteUtils {

    /**
     * Moves up a unit each time the value exceeds 900, dividing by 1024. For example, 2000000
     * bytes becomes 1953.1 KB, then 1.91 MB, printed as "1.91 MB".
     */
    public static String formatByteSize(long sizeBytes) {
        if (sizeBytes < 0) {
            return "??B";
        }
        float value = sizeBytes;
        String measure = "B";

        if (value > 900) {
            measure = "KB";
            value /= 1024f;
        }
        if (value > 900) {
            measure = "MB";
            value /= 1024f;
        }
        if (value > 900) {
            measure = "GB";
            value /= 1024f;
        }

        String type;
        if (value < 1) {
            type = String.format("%.2f", value);
        } else if (value < 10) {
            type = String.format("%.2f", value);

        } else if (value < 100) {
            type = String.format("%.2f", value);
        } else {
            type = String.format("%.0f", value);
        }
        return String.format("%s %s", type, measure);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, which stops the loop; a read of 0 bytes writes nothing
        // and the loop continues.
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean hasEnoughMemory(int sizeBytes) {
        int freeMemory = PoolHolder.getSharedPool().getAvailableBytes();
        Timber.d("Memory check: %s have %s", ByteUtils.formatByteSize(sizeBytes), ByteUtils.formatByteSize(freeMemory));
        return freeMemory >= sizeBytes;
    }
}
