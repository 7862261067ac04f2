/*
 * Converts camera frames and encoded images between forms: Image frames become MemoryBlock buffers
 * (YUV, JPEG or DNG), and those buffers are cropped, rotated, mirrored, decoded or re-encoded,
 * with the pixel work handed to ImageConverter. Bitmaps are decoded from files with a sample size
 * computed from their bounds, mirrored horizontally, or compressed into a pipe whose read end is
 * handed back. Size helpers swap width and height for quarter-turn rotations, so callers can size
 * outputs before rotating buffers. imageToBufferAndClose and mirrorBitmap take ownership of their
 * input and release it after producing the result.
 */
package com.bq.camera3.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import com.bq.ralrator.memory.MemoryBlock;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class BitmapUtils {

    /**
     * A wrapper that returns a buffer and closes the image.
     */
    public static MemoryBlock imageToBufferAndClose(Image image) {
        // The buffer is produced before the close because closing the Image releases the planes
        // that the conversion reads.
        MemoryBlock dst = imageToBuffer(image);
        image.close();
        return dst;
    }

    public static MemoryBlock imageToBuffer(Image image) {
        return ImageConverter.imageToYuv(image);
    }

    public static MemoryBlock imageToJpegBuffer(Image image) {
        return ImageConverter.imageToJpeg(image);
    }

    public static MemoryBlock imageToDngBuffer(Image image) {
        return ImageConverter.imageToDng(image);
    }

    /**
     * Reads the file twice. A bounds-only pass learns the dimensions, then a full decode runs with
     * a sample size aimed at maxPixel. Returns null when the bounds pass can't read a size.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxPixel) throws IOException {
        InputStream in = new FileInputStream(path);

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, o);

        // BitmapFactory reports -1 for outWidth and outHeight when the stream can't be decoded as
        // an image.
        if (o.outWidth == -1 || o.outHeight == -1) {
            return null;
        }

        // Passing minSideLength -1 disables the side constraint, so only maxPixel drives the
        // sample size.
        o.inSampleSize = computeSampleSize(o, -1, maxPixel);

        o.inJustDecodeBounds = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The bounds pass consumed the stream, so a fresh stream is opened for the real decode.
        in.close();
        in = new FileInputStream(path);
        Bitmap b = BitmapFactory.decodeStream(in, null, o);
        in.close();

        return b;
    }

    /**
     * Rounds the raw factor up to a power of two while it is 8 or less, and above that up to a
     * multiple of 8. For example, raw 3 gives 4, raw 8 gives 8, raw 9 gives 16 and raw 17 gives
     * 24.
     */
    public static int computeSampleSize(BitmapFactory.Options o, int minSideLength, int maxPixels) {
        int initialSize = computeRawSampleSize(o, minSideLength, maxPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) roundedSize <<= 1;
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Combines two limits. lowerBound is the smallest factor that brings w*h to at most
     * maxNumOfPixels, and upperBound is the largest that keeps both sides at least minSideLength.
     * A negative argument disables its limit, and a disabled side limit becomes 128.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Example: a 4000x3000 image with maxNumOfPixels 1000000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels < 0) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength < 0) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Sums the two orientations modulo 360. For example, sensor 270 plus device 180 gives 90, so a
     * 4000x3000 image reports 3000x4000.
     */
    public static Size getRotatedSize(int imageWidth, int imageHeight, int sensorOrientation, int deviceOrientation) {
        int rotation = (sensorOrientation + deviceOrientation) % 360;
        if (rotation == 90 || rotation == 270) {
            return new Size(imageHeight, imageWidth);
        } else {
            return new Size(imageWidth, imageHeight);
        }
    }

    public static MemoryBlock decodeJpegBuffer(MemoryBlock src, int dstWidth, int dstHeight) {
        return ImageConverter.decodeJpeg(src, dstWidth, dstHeight);
    }

    public static MemoryBlock encodeJpegBuffer(MemoryBlock src, int srcWidth, int srcHeight, int quality) {
        return ImageConverter.yuvToJpeg(src, srcWidth, srcHeight, quality);
    }

    public static MemoryBlock cropBuffer(MemoryBlock src, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return ImageConverter.cropYuv(src, srcWidth, srcHeight, dstWidth, dstHeight);
    }

    public static MemoryBlock rotateBuffer(MemoryBlock src, int srcWidth, int srcHeight, int degrees) {
        return ImageConverter.rotateYuv(src, srcWidth, srcHeight, degrees);
    }

    /**
     * Takes a single orientation as given, without a modulo, and swaps only for exactly 90 or 270.
     */
    public static Size getSwappedSize(int displayOrientation, int width, int height) {
        if (displayOrientation == 90 || displayOrientation == 270) {
            return new Size(height, width);
        } else {
            return new Size(width, height);
        }
    }

    /**
     * Flips horizontally with a -1 x scale into a new bitmap. src is recycled, so the caller must
     * not use it afterward.
     */
    public static Bitmap mirrorBitmap(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
        return dst;
    }

    /**
     * Decodes only the JPEG header to learn the dimensions, then passes them to
     * ImageConverter.mirrorJpeg together with the original buffer.
     */
    public static MemoryBlock mirrorJpegBuffer(@NotNull MemoryBlock buffer) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(buffer.getInputStream(), null, o);
        // Non-positive dimensions are treated as a failed JPEG bounds decode.
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            throw new IOException("Can't decode jpg");
        }

        return ImageConverter.mirrorJpeg(buffer, o.outWidth, o.outHeight);
    }


    /**
     * Compresses the bitmap into the write end of a new pipe and returns the read end. The write
     * end and the stream are closed on each path, so a reader sees end of stream once the data is
     * drained.
     */
    public static ParcelFileDescriptor compressToPipe(Bitmap image, Bitmap.CompressFormat format, int quality)
            throws FileNotFoundException {
        ParcelFileDescriptor[] pipe;
        ParcelFileDescriptor read = null;
        ParcelFileDescriptor write = null;
        OutputStream out = null;
        try {
            pipe = ParcelFileDescriptor.createPipe();
            read = pipe[0];
            write = pipe[1];
            out = new BufferedOutputStream(new FileOutputStream(write.getFileDescriptor()));
            image.compress(format, quality, out);
            out.close();
        } catch (IOException e) {
            if (write != null) {
                try {
                    write.close();
                } catch (IOException e2) {
                    e = e2;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                    e = e3;
                }
            }
            throw new FileNotFoundException(e.getMessage());
        } catch (Throwable th) {
            if (write != null) {
                try {
                    write.close();
                } catch (IOException e4) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e5) {
                }
            }
            throw th;
        }
        if (write != null) {
            try {
                write.close();
            } catch (IOException e6) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e7) {
            }
        }
        return read;
    }

}
