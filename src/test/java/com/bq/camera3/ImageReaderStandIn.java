/*
 * Supplies pixel data for the camera's image readers: post() turns a capture into a Frame, whose
 * data frameData() caches per image file, format, size and orientation, queues it on the reader
 * behind the surface and signals the surface; nativeImageSetup() later pairs the next queued Frame
 * with the Image the reader makes. The static READERS map links surfaces to readers, so the
 * capture session side can post by surface alone, while FRAMES shares encoded data across readers
 * and captures. Each Image gets Plane views over the shared Frame buffer, which
 * SurfaceImageStandIn hands out, and it exposes the Frame for reprocessing.
 */
package com.bq.camera3;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ExifInterface;
import android.os.Build;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the camera sensor's side of an ImageReader (Robolectric's reader hands out images
 * without pixels). The camera session stand-in posts a frame to each reader a request targets; the
 * frame is the image file named by {@code -Dlaunch.image} (default: the test data frame.jpg),
 * scaled to the reader's size (the sensor's picture) and given in the reader's format: JPEG bytes
 * of that picture turned clockwise by the request's JPEG orientation, as this app expects of the
 * camera (a quarter turn swaps the encoded size, 4000x3000 at 90 gives 3000x4000 pixels, while the
 * Image keeps the reader's size), with the EXIF a camera writes (make, model, orientation normal),
 * YUV_420_888 laid out
 * as cameras do (Y, then interleaved V/U with the U and V planes one byte apart, pixel stride 2),
 * or a 16-bit RGGB mosaic for RAW_SENSOR. The image carries the capture's timestamp.
 */
@Implements(ImageReader.class)
public class ImageReaderStandIn extends ShadowImageReader {

  /**
   * Weakly keyed by surface so a dropped reader's entry can go; synchronized because capture
   * threads post while the main thread creates readers.
   */
  private static final Map<Surface, ImageReaderStandIn> READERS =
      Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Encoded frame data by key (see frameData); only touched inside the synchronized frameData.
   */
  private static final Map<String, ByteBuffer> FRAMES = new HashMap<>();
  /**
   * The decoded image file and the path it came from, so scaledSource rereads the file only when
   * launch.image changes.
   */
  private static BufferedImage source;
  private static String sourcePath;

  @RealObject private ImageReader reader;
  /**
   * Frames posted but not yet turned into Images, oldest first; posting and image setup run on
   * different threads.
   */
  private final Queue<Frame> posted = new ConcurrentLinkedQueue<>();

  /** A frame's data, shared by every image made from it; each image reads through its own views. */
  static final class Frame {
    final ByteBuffer data;
    final long timestamp;

    Frame(ByteBuffer data, long timestamp) {
      this.data = data;
      this.timestamp = timestamp;
    }
  }

  @Implementation
  @Override
  protected Surface nativeGetSurface() {
    Surface surface = super.nativeGetSurface();
    // Registered each time the surface is fetched; this entry is what lets post() and owns() find
    // the reader.
    READERS.put(surface, this);
    // frameData keys non-JPEG data without orientation, so the 0 passed here fills the very entry
    // post() looks up later.
    if (reader.getImageFormat() == ImageFormat.RAW_SENSOR) {
      // A full-size mosaic takes a while to make: the sensor has it ready before the first capture.
      frameData(ImageFormat.RAW_SENSOR, reader.getWidth(), reader.getHeight(), 0);
    }
    return surface;
  }

  @Implementation(maxSdk = 32)
  @Override
  protected int nativeImageSetup(Image image) {
    // A frame signalled just before the reader closed gives no image, as on the device.
    if (!((AtomicBoolean) ReflectionHelpers.getField(this, "readerValid")).get()) {
      return 1;
    }
    // A frame is taken only when the base setup succeeded (status 0), so each posted Frame goes to
    // one Image, in posting order; a failed setup leaves it queued.
    int status = super.nativeImageSetup(image);
    Frame frame = status == 0 ? posted.poll() : null;
    if (frame != null) {
      SurfaceImageStandIn shadow = Shadow.extract(image);
      shadow.setTimeStamp(frame.timestamp);
      shadow.frame = frame;
      // The planes are built once per image from the reader's format and size.
      shadow.planes = planes(frame, reader.getImageFormat(), reader.getWidth(), reader.getHeight());
    }
    return status;
  }

  /** Whether the surface is an open reader's (under native graphics it has no native window). */
  static boolean owns(Surface surface) {
    ImageReaderStandIn standIn = READERS.get(surface);
    // An entry alone is not enough: the reader must still return this very surface.
    return standIn != null && standIn.reader.getSurface() == surface;
  }

  /**
   * Posts a frame taken at the given time to the reader behind the surface, as the camera does for
   * each output of a request. Returns false when no reader is behind it.
   */
  public static boolean post(Surface surface, long timestamp, CaptureRequest request) {
    return post(surface, timestamp, request, null);
  }

  /** As above; a reprocessed frame is the input frame given back (a writer's, see ImageWriterStandIn). */
  static boolean post(Surface surface, long timestamp, CaptureRequest request, Frame input) {
    ImageReaderStandIn standIn = READERS.get(surface);
    if (standIn == null) {
      return false;
    }
    ImageReader reader = standIn.reader;
    // The camera has no buffer to fill while the app holds all of the reader's images (those it
    // acquired and those waiting for it): the frame is dropped, as on the device.
    if (((List<?>) ReflectionHelpers.getField(standIn, "openedImages")).size()
        + ((AtomicLong) ReflectionHelpers.getField(standIn, "availableBuffers")).get()
        >= reader.getMaxImages()) {
      // A dropped frame still returns true, since a reader is behind the surface.
      return true;
    }
    // Without a JPEG orientation in the request the picture is encoded unturned.
    Integer orientation = request.get(CaptureRequest.JPEG_ORIENTATION);
    // A reprocess input Frame is reused as is, keeping its data and the timestamp of its own
    // capture instead of this one.
    standIn.posted.add(input != null ? input : new Frame(frameData(reader.getImageFormat(), reader.getWidth(), reader.getHeight(),
        orientation != null ? orientation : 0), timestamp));
    // The Frame is queued before the surface is signalled, so when the reader reacts and sets up
    // an Image the frame is already waiting; the lock and post carry no pixels of their own.
    surface.unlockCanvasAndPost(surface.lockCanvas(null));
    return true;
  }

  static synchronized ByteBuffer frameData(int format, int width, int height, int orientation) {
    // The key holds launch.image, so a changed image file never reuses old data, and the
    // orientation only for JPEG, whose bytes are turned; a 4000x3000 JPEG at 90 and at 0 are two
    // entries, a YUV frame of that size one.
    String key = System.getProperty("launch.image") + ":" + format + ":" + width + "x" + height + (format == ImageFormat.JPEG ? "@" + orientation : "");
    ByteBuffer data = FRAMES.get(key);
    if (data == null) {
      BufferedImage frame = scaledSource(width, height);
      data = encode(format == ImageFormat.JPEG ? turned(frame, orientation) : frame, format);
      FRAMES.put(key, data);
    }
    return data;
  }

  /** The camera's image at the given size; a new launch.image is read afresh. */
  static synchronized BufferedImage scaledSource(int width, int height) {
    String path = System.getProperty("launch.image");
    // Reloads when nothing is loaded yet or the property changed; a null or empty path falls back
    // to the frame.jpg resource on the classpath.
    if (source == null || !java.util.Objects.equals(path, sourcePath)) {
      sourcePath = path;
      try (InputStream in = path != null && !path.isEmpty()
          ? new java.io.FileInputStream(new File(path))
          : ImageReaderStandIn.class.getResourceAsStream("/frame.jpg")) {
        source = ImageIO.read(in);
      } catch (IOException e) {
        // A read failure stops the run with the cause attached, rather than posting empty frames.
        throw new IllegalStateException("The camera's image file cannot be read", e);
      }
    }
    // Every call draws a fresh RGB image, bilinearly stretched to the requested size whatever the
    // source's aspect ratio.
    BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = scaled.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    graphics.drawImage(source, 0, 0, width, height, null);
    graphics.dispose();
    return scaled;
  }

  /** The sensor's picture turned clockwise by the request's JPEG orientation, as the camera turns a JPEG's data. */
  private static BufferedImage turned(BufferedImage frame, int orientation) {
    // Only orientations 90 and 270 swap the sides; 0 and 180 keep them.
    boolean quarter = orientation % 180 != 0;
    BufferedImage turned = new BufferedImage(quarter ? frame.getHeight() : frame.getWidth(),
        quarter ? frame.getWidth() : frame.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = turned.createGraphics();
    // The turn is about the new canvas's centre and the picture is drawn centred on it: for
    // 4000x3000 at 90 the canvas is 3000x4000 and the picture is drawn at (-500, 500), which the
    // turn brings exactly onto the canvas.
    graphics.rotate(Math.toRadians(orientation), turned.getWidth() / 2.0, turned.getHeight() / 2.0);
    graphics.drawImage(frame, (turned.getWidth() - frame.getWidth()) / 2, (turned.getHeight() - frame.getHeight()) / 2, null);
    graphics.dispose();
    return turned;
  }

  private static ByteBuffer encode(BufferedImage image, int format) {
    int width = image.getWidth();
    int height = image.getHeight();
    // All pixels are read once as packed 0xRRGGBB ints, row by row, so rgb[y * width + x] is the
    // pixel at (x, y).
    int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
    ByteBuffer data;
    switch (format) {
      case ImageFormat.JPEG:
        byte[] jpeg = withExif(image);
        data = ByteBuffer.allocateDirect(jpeg.length);
        data.put(jpeg);
        break;
      case ImageFormat.YUV_420_888:
        // Y, then V and U interleaved at half resolution (NV21).
        data = ByteBuffer.allocateDirect(width * height * 3 / 2);
        for (int i = 0; i < width * height; i++) {
          int r = (rgb[i] >> 16) & 0xff;
          int g = (rgb[i] >> 8) & 0xff;
          int b = rgb[i] & 0xff;
          // Integer RGB-to-YUV with weights scaled by 256 (undone by >> 8), +128 to round, and
          // offsets of 16 for Y and 128 for chroma; clamp keeps each byte within 0..255.
          data.put((byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
        }
        // Chroma takes the top-left pixel of each 2x2 block and writes V before U for each, the
        // order planes() relies on.
        for (int y = 0; y < height; y += 2) {
          for (int x = 0; x < width; x += 2) {
            int p = rgb[y * width + x];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            data.put((byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
            data.put((byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
          }
        }
        break;
      case ImageFormat.RAW_SENSOR:
        // Two bytes per pixel, little-endian.
        data = ByteBuffer.allocateDirect(width * height * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            // An RGGB mosaic: even rows alternate red (shift 16) and green (8), odd rows green and
            // blue (0); the 8-bit channel is shifted left by 2, so red 200 at (0,0) is stored as
            // 800.
            int shift = (y % 2 == 0) ? (x % 2 == 0 ? 16 : 8) : (x % 2 == 0 ? 8 : 0);
            data.putShort((short) (((rgb[y * width + x] >> shift) & 0xff) << 2));
          }
        }
        break;
      default:
        throw new UnsupportedOperationException("No frames in format " + format);
    }
    // Rewound so every reader of the buffer starts at the first byte.
    data.rewind();
    return data;
  }

  /** The JPEG as the camera writes it: with make and model, its data already turned. */
  private static byte[] withExif(BufferedImage image) {
    try {
      // ExifInterface edits a file, so the JPEG goes through a temporary one that is deleted in
      // every case afterwards.
      File file = File.createTempFile("frame", ".jpg");
      try {
        ImageIO.write(image, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
        exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        return java.nio.file.Files.readAllBytes(file.toPath());
      } finally {
        file.delete();
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static int clamp(int value) {
    return Math.max(0, Math.min(255, value));
  }

  private static Image.Plane[] planes(Frame frame, int format, int width, int height) {
    // A duplicate shares the Frame's bytes but has its own position and limit, so images made from
    // one Frame do not disturb each other.
    ByteBuffer data = frame.data.duplicate();
    switch (format) {
      case ImageFormat.YUV_420_888:
        int luma = width * height;
        // U starts one byte after V, both span luma/2 - 1 bytes with pixel stride 2 and row stride
        // width; for 4x2 pixels luma is 8, V reads bytes 8 and 10, U bytes 9 and 11.
        return new Image.Plane[] {
            new Plane(slice(data, 0, luma), width, 1),
            new Plane(slice(data, luma + 1, luma / 2 - 1), width, 2),
            new Plane(slice(data, luma, luma / 2 - 1), width, 2),
        };
      case ImageFormat.RAW_SENSOR:
        // RAW has one plane of 2-byte pixels, so a row is width * 2 bytes.
        return new Image.Plane[] {new Plane(data, width * 2, 2)};
      default:
        // Other formats, JPEG among them, give one plane of the whole data with strides of 0.
        return new Image.Plane[] {new Plane(data, 0, 0)};
    }
  }

  private static ByteBuffer slice(ByteBuffer data, int offset, int length) {
    ByteBuffer view = data.duplicate();
    // Position and limit are set on the view, so the slice sees only the bytes from offset to
    // offset + length - 1.
    view.position(offset).limit(offset + length);
    return view.slice();
  }

  /** One plane of an image: the same buffer on every call, as the camera's planes are. */
  private static final class Plane extends Image.Plane {
    private final ByteBuffer buffer;
    private final int rowStride;
    private final int pixelStride;

    Plane(ByteBuffer buffer, int rowStride, int pixelStride) {
      this.buffer = buffer;
      this.rowStride = rowStride;
      this.pixelStride = pixelStride;
    }

    @Override
    public int getRowStride() {
      return rowStride;
    }

    @Override
    public int getPixelStride() {
      return pixelStride;
    }

    @Override
    public ByteBuffer getBuffer() {
      return buffer;
    }
  }

  /** An acquired image's planes, as the frame posted to its reader gave them. */
  @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
  public static class SurfaceImageStandIn extends ShadowImageReader.ShadowSurfaceImage {
    /**
     * Null until nativeImageSetup gives the image a Frame.
     */
    private Image.Plane[] planes;
    private Frame frame;

    /** The frame the image was made from. */
    static Frame frameOf(Image image) {
      // Null for an image that never got a frame; ImageWriterStandIn queues whatever this returns.
      return ((SurfaceImageStandIn) Shadow.extract(image)).frame;
    }

    @Implementation
    protected Image.Plane[] getPlanes() {
      if (planes == null) {
        throw new IllegalStateException("The image has no frame");
      }
      // A copy of the array, so a caller cannot replace the stored planes; the Plane objects and
      // buffers are the same on each call.
      return planes.clone();
    }
  }
}
