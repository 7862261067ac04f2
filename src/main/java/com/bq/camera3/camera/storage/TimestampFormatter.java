package com.bq.camera3.camera.storage;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Create formats to correctly display required information.
 */
public class TimestampFormatter {

    /**
     * Matches non-cover burst names built by buildPhotoFileName, such as
     * "IMG1500_00003_BURST1500.jpg". Group 1 captures the trailing burst number, 1500 here.
     */
    private static final Pattern burstPattern = Pattern.compile("IMG\\d+_\\d+_BURST(\\d+)\\.\\w+");
    private static final String coverSuffix = "_COVER";

    /**
     * These formatters are shared statics and SimpleDateFormat keeps mutable state, so they must
     * not be used from several threads at once.
     */
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());


    /**
     * Parses a burst number from the passed file name.
     *
     * @param uri the file name or URI
     * @return the burst number, if found, or -1 otherwise
     */
    public static long parseBurstNumber(String uri) {
        // A bare file name parses as a relative URI whose last segment is the name itself, so both
        // names and URIs work.
        Uri parsed = Uri.parse(uri);
        String fileName = parsed.getLastPathSegment();
        Matcher matcher = burstPattern.matcher(fileName);
        if (!matcher.find()) {
            return -1;
        } else {
            // The group holds only digits. More than 19 of them would overflow Long.parseLong and
            // throw NumberFormatException.
            return Long.parseLong(matcher.group(1));
        }
    }

    /**
     * Create a new name for a photo file.
     *
     * @param extension extension to add to the file
     * @return a new file name
     */
    static String buildPhotoFileName(String extension, PhotoData info) {
        if (info.captureInfo.isBurst) {
            final long burstDate = info.captureInfo.burstDate;
            final long burstIndex = info.captureInfo.burstPhotoIndex;
            // Only index 0 gets "_COVER". With burstDate 1500, index 3 and "jpg" the name is
            // "IMG1500_00003_BURST1500.jpg". Index 0 gives "IMG1500_00000_BURST1500_COVER.jpg".
            // %05d pads to five digits and widens for larger indices.
            final String burstCoverSuffix = burstIndex == 0 ? coverSuffix : "";
            return String.format("IMG%d_%05d_BURST%d%s.%s", burstDate, burstIndex, burstDate, burstCoverSuffix, extension);
        } else {
            String timestamp = fileNameFormat.format(info.captureInfo.generationTimestamp);
            if (info.captureInfo.hdrInfo != null && info.captureInfo.hdrInfo.getHdrValues().isEnabled()
                    && !info.captureInfo.hdrInfo.isOriginalCapture()) {
                // HDR captures gain "_0" after the timestamp, giving "IMG_<timestamp>_0.<ext>"; the
                // normal frame kept beside one keeps "IMG_<timestamp>.<ext>".
                timestamp += "_0";
            }
            return String.format("IMG_%s.%s", timestamp, extension);
        }
    }


    /**
     * Create a new name for a video file.
     *
     * @param extension extension to add to the file
     * @return a new file name
     */
    static String buildVideoFileName(String extension) {
        // Uses the current time rather than a capture timestamp, so two calls in the same
        // millisecond yield the same name.
        String timestamp = fileNameFormat.format(new Date());
        return String.format("VID_%s.%s", timestamp, extension);
    }

    public static String formatTimestamp(long timestamp) {
        // Zero returns "0" instead of being formatted as the epoch instant.
        if (timestamp == 0) {
            return "0";
        }
        return fileNameFormat.format(timestamp);
    }
}
