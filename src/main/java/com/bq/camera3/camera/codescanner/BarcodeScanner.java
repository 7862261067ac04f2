/*
 * Decodes barcodes from camera frames with a ZXing MultiFormatReader and publishes each successful
 * result on a processor. setScanFormats decides which formats the reader looks for, and
 * setPreviewSize supplies the size used for the crop. scanImage reads the first image plane as
 * luminance, crops a rectangle centered in the image and half the preview size, and decodes it.
 * After every attempt, whatever its outcome, the reader is reset and the image closed, so the
 * caller must not touch the image after passing it in.
 */
package com.bq.camera3.camera.codescanner;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import io.reactivex.processors.PublishProcessor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Scan barcode implementation of {@link CodeScanner}
 */
public class BarcodeScanner implements CodeScanner {
    /**
     * Shared by all frames; its hints stay until the next setScanFormats call, and scanImage
     * clears its decode state after each frame.
     */
    private MultiFormatReader reader = new MultiFormatReader();
    /**
     * A PublishProcessor buffers nothing: a subscriber only receives results decoded after it
     * subscribes.
     */
    private final PublishProcessor<Result> results = PublishProcessor.create();
    /**
     * Null until setPreviewSize is called; it sets the crop's size, while the crop's position
     * comes from each image's own size.
     */
    private Size previewSize;

    @Override
    public void setScanFormats(List<String> scanFormats) {
        // setHints replaces the reader's hints as a whole, so formats from an earlier call are not
        // kept.
        reader.setHints(buildHints(scanFormats));
    }

    @Override
    public void setPreviewSize(Size size) {
        previewSize = size;
    }

    /**
     * Maps each name, matched case-sensitively, to the ZXing BarcodeFormat of the same name; a
     * name that matches no case is skipped without error.
     */
    private Map<DecodeHintType,Object> buildHints(List<String> scanFormats) {
        Map<DecodeHintType,Object> hints = new EnumMap<>(DecodeHintType.class);
        if (scanFormats != null && !scanFormats.isEmpty()) {
            // Duplicate names in the list collapse into one entry, since the formats go into an
            // EnumSet.
            Collection<BarcodeFormat> scanTypes  = EnumSet.noneOf(BarcodeFormat.class);
            for (String format : scanFormats) {
                switch (format) {
                    case "UPC_A" :
                        scanTypes.add(BarcodeFormat.UPC_A);
                        break;
                    case "UPC_E" :
                        scanTypes.add(BarcodeFormat.UPC_E);
                        break;
                    case "EAN_13" :
                        scanTypes.add(BarcodeFormat.EAN_13);
                        break;
                    case "EAN_8" :
                        scanTypes.add(BarcodeFormat.EAN_8);
                        break;
                    case "CODABAR" :
                        scanTypes.add(BarcodeFormat.CODABAR);
                        break;
                    case "CODE_39" :
                        scanTypes.add(BarcodeFormat.CODE_39);
                        break;
                    case "CODE_93" :
                        scanTypes.add(BarcodeFormat.CODE_93);
                        break;
                    case "CODE_128" :
                        scanTypes.add(BarcodeFormat.CODE_128);
                        break;
                    case "ITF" :
                        scanTypes.add(BarcodeFormat.ITF);
                        break;
                    case "RSS_14" :
                        scanTypes.add(BarcodeFormat.RSS_14);
                        break;
                    case "RSS_EXPANDED" :
                        scanTypes.add(BarcodeFormat.RSS_EXPANDED);
                        break;
                    case "QR_CODE" :
                        scanTypes.add(BarcodeFormat.QR_CODE);
                        break;
                    case "DATA_MATRIX" :
                        scanTypes.add(BarcodeFormat.DATA_MATRIX);
                        break;
                    case "AZTEC" :
                        scanTypes.add(BarcodeFormat.AZTEC);
                        break;
                    case "PDF_417" :
                        scanTypes.add(BarcodeFormat.PDF_417);
                        break;
                    case "MAXICODE" :
                        scanTypes.add(BarcodeFormat.MAXICODE);
                        break;
                }
            }
            // If no name was recognised, the empty set is still stored as the possible formats.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, scanTypes);
        } else {
            // A null or empty list falls back to this fixed set of three formats.
            Collection<BarcodeFormat> scanTypes  = EnumSet.noneOf(BarcodeFormat.class);
            scanTypes.add(BarcodeFormat.EAN_13);
            scanTypes.add(BarcodeFormat.CODE_128);
            scanTypes.add(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, scanTypes);
        }
        return hints;
    }

    @Override
    public void scanImage(Image image) {
        // Frames that arrive before setPreviewSize are dropped; such an image is closed without
        // being decoded.
        if (reader == null || previewSize == null || image == null) {
            if (image != null) {
                image.close();
            }
            return;
        }
        // Stays null when decoding throws, so nothing is emitted for that frame.
        Result result = null;
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Only plane 0 is read; for a YUV frame that is the luminance plane, which is all a
            // luminance source needs.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // PlanarYUVLuminanceSource takes a byte array, so the plane's remaining bytes are
            // copied out of the buffer.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            Rect framingRect = computeFramingRect(width, height);
            // Decodes only the framing rectangle; the last argument false means the data is not
            // mirrored horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    framingRect.left, framingRect.top,
                    framingRect.width(), framingRect.height(),
                    false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // decodeWithState uses the hints already set on the reader; when no code is found it
            // throws a ReaderException subclass, caught below.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // No code found in this frame
        } catch (NullPointerException npe) {
            // The exception is logged and swallowed, so one bad frame does not stop later frames
            // from being scanned.
            Timber.w("NullPointerException trying to process the camera frame.");
        } finally {
            // Runs on success and failure alike, clearing reader state between frames and
            // releasing the image back to its source.
            reader.reset();
            image.close();
        }
        if (result != null) {
            // Emitted after the try block, so an exception thrown by a subscriber is not swallowed
            // by the handlers above.
            results.onNext(result);
        }
    }

    /**
     * The rectangle is half the preview size in each dimension, centered on the image. Example:
     * preview 1920x1080 gives a 960x540 frame; with a 1920x1080 image, left = 960 - 480 = 480 and
     * top = 540 - 270 = 270, giving Rect(480, 270, 1440, 810). It lies inside the image only while
     * half the preview size fits within the image.
     */
    private Rect computeFramingRect(int width, int height) {
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();
        int frameWidth = (int)(previewWidth*.5f);
        int frameHeight = (int)(previewHeight*.5f);
        int left = width/2-frameWidth/2;
        int top = height/2-frameHeight/2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    public PublishProcessor<Result> getResults() {
        // Returns the same processor on every call, so all subscribers share one stream of
        // results.
        return results;
    }
}
