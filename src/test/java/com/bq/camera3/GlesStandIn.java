package com.bq.camera3;

import android.opengl.GLES20;

import java.awt.image.BufferedImage;
import java.nio.Buffer;
import java.nio.ByteBuffer;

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
 * legacy bitmaps read a buffer as big-endian ARGB ints instead, so under legacy graphics the
 * pixels are given in that order, for the colours to arrive the same.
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
    ByteBuffer target = ((ByteBuffer) pixels).duplicate().order(((ByteBuffer) pixels).order());
    boolean legacy = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY;
    for (int row = height - 1; row >= 0; row--) {
      for (int column = 0; column < width; column++) {
        int rgb = image.getRGB(column, row);
        if (legacy) {
          target.putInt(rgb | 0xff000000);
        } else {
          target.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb).put((byte) 0xff);
        }
      }
    }
  }
}
