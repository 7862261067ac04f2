package com.bq.camera3;

import android.opengl.GLES20;

import java.awt.image.BufferedImage;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU's framebuffer as glReadPixels reads it (Robolectric's GLES20 draws nothing
 * and reads nothing): the preview view shows the camera's picture, so reading it gives the
 * camera's image (the launch.image of ImageReaderStandIn) at the size read, as GL gives it: RGBA
 * bytes, bottom row first, which a device's ARGB_8888 bitmap holds as they are. Robolectric's
 * bitmaps read a buffer as ARGB ints instead: its legacy ones in the buffer's byte order, its
 * native ones in the host's (B, G, R, A bytes on a little-endian host), so the pixels are given in
 * the order the bitmap reads, for the colours to arrive the same under both graphics modes.
 */
@Implements(GLES20.class)
public class GlesStandIn extends ShadowGLES20 {

  @Implementation
  protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
      Buffer pixels) {
    if (format != GLES20.GL_RGBA || type != GLES20.GL_UNSIGNED_BYTE || width <= 0 || height <= 0) {
      return;
    }
    BufferedImage image = ImageReaderStandIn.scaledSource(width, height);
    // GL writes through the buffer's address: its position stays where it was.
    boolean legacy = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY;
    ByteBuffer target = ((ByteBuffer) pixels).duplicate()
        .order(legacy ? ((ByteBuffer) pixels).order() : ByteOrder.nativeOrder());
    for (int row = height - 1; row >= 0; row--) {
      for (int column = 0; column < width; column++) {
        target.putInt(image.getRGB(column, row) | 0xff000000);
      }
    }
  }
}
