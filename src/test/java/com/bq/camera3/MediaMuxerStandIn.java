package com.bq.camera3;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

/**
 * Stand-in for the device's MPEG-4 muxer (Robolectric's writes the samples alone): an MPEG-4 output
 * starts with its file type box and a media data box that runs to the end of the file, and the
 * samples follow in it as Robolectric's muxer writes them.
 */
@Implements(MediaMuxer.class)
public class MediaMuxerStandIn extends ShadowMediaMuxer {

  @Implementation
  protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
    if (format == MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) {
      ByteBuffer header = ByteBuffer.allocate(32);
      header.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
          .put("isommp41".getBytes(StandardCharsets.US_ASCII));
      header.putInt(0).put("mdat".getBytes(StandardCharsets.US_ASCII));
      new FileOutputStream(fd).write(header.array());
    }
    return ShadowMediaMuxer.nativeSetup(fd, format);
  }
}
