package com.bq.camera3;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.media.ExifInterface;
import android.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's DNG writer (DngCreator's work is native, and Robolectric's writes
 * nothing): it writes the RAW_SENSOR image it is given as a plain DNG, a little-endian TIFF with
 * one strip of 16-bit RGGB samples, the CFA tags, the sensor's white level and the orientation set.
 */
@Implements(DngCreator.class)
public class DngCreatorStandIn {

  private static final short SHORT = 3;
  private static final short LONG = 4;
  private static final short BYTE = 1;

  private int whiteLevel;
  private int orientation = ExifInterface.ORIENTATION_NORMAL;

  @Implementation
  protected void __constructor__(CameraCharacteristics characteristics, CaptureResult metadata) {
    Integer white = characteristics.get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
    whiteLevel = white != null ? white : 1023;
  }

  @Implementation
  protected DngCreator setOrientation(int orientation) {
    this.orientation = orientation;
    return null;
  }

  @Implementation
  protected void writeInputStream(OutputStream dngOutput, Size size, InputStream pixels, long offset)
      throws IOException {
    pixels.skip(offset);
    int stripBytes = size.getWidth() * size.getHeight() * 2;
    short[][] tags = {
        // tag, type, count (1), value; the strip offset is filled in below.
        {(short) 254, LONG}, {(short) 256, LONG}, {(short) 257, LONG}, {(short) 258, SHORT},
        {(short) 259, SHORT}, {(short) 262, SHORT}, {(short) 273, LONG}, {(short) 274, SHORT},
        {(short) 277, SHORT}, {(short) 278, LONG}, {(short) 279, LONG}, {(short) 33421, SHORT},
        {(short) 33422, BYTE}, {(short) 50706, BYTE}, {(short) 50717, LONG}};
    int[] counts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 4, 4, 1};
    int headerBytes = 8 + 2 + tags.length * 12 + 4;
    int[] values = {0, size.getWidth(), size.getHeight(), 16, 1, 32803, headerBytes, orientation, 1,
        size.getHeight(), stripBytes, 0, 0, 0, whiteLevel};
    ByteBuffer header = ByteBuffer.allocate(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
    header.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) tags.length);
    for (int i = 0; i < tags.length; i++) {
      header.putShort(tags[i][0]).putShort(tags[i][1]).putInt(counts[i]);
      if (tags[i][0] == (short) 33421) {
        header.putShort((short) 2).putShort((short) 2);             // CFARepeatPatternDim 2x2
      } else if (tags[i][0] == (short) 33422) {
        header.put(new byte[] {0, 1, 1, 2});                        // CFAPattern R G G B
      } else if (tags[i][0] == (short) 50706) {
        header.put(new byte[] {1, 4, 0, 0});                        // DNGVersion 1.4
      } else if (tags[i][1] == SHORT) {
        header.putShort((short) values[i]).putShort((short) 0);
      } else {
        header.putInt(values[i]);
      }
    }
    header.putInt(0);
    dngOutput.write(header.array());
    byte[] buffer = new byte[64 * 1024];
    int left = stripBytes;
    for (int read; left > 0 && (read = pixels.read(buffer, 0, Math.min(buffer.length, left))) > 0; left -= read) {
      dngOutput.write(buffer, 0, read);
    }
    if (left > 0) {
      throw new IOException("The RAW image is " + left + " bytes short of " + size);
    }
  }
}
