package com.bq.camera3.camera.codescanner;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import b.b.h.b_2;

import com.google.c.a_2;
import com.google.c.c_2;
import com.google.c.e_2;
import com.google.c.h;
import com.google.c.j;
import com.google.c.l;
import com.google.c.m;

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
     * The reader is reused across frames and reset after each decode attempt.
     */
    private h reader = new h();
    private final b_2<m> results = b_2.k();
    private Size previewSize;

    @Override
    public void setScanFormats(List<String> scanFormats) {
        // Hints are rebuilt on every call; an empty or null list falls back to the default
        // formats.
        reader.a(buildHints(scanFormats));
    }

    @Override
    public void setPreviewSize(Size size) {
        previewSize = size;
    }

    private Map<e_2,Object> buildHints(List<String> scanFormats) {
        Map<e_2,Object> hints = new EnumMap<>(e_2.class);
        if (scanFormats != null && !scanFormats.isEmpty()) {
            Collection<a_2> scanTypes  = EnumSet.noneOf(a_2.class);
            // Unrecognised format names are silently ignored; if none match, POSSIBLE_FORMATS is
            // an empty set.
            for (String format : scanFormats) {
                switch (format) {
                    case "UPC_A" :
                        scanTypes.add(a_2.UPC_A);
                        break;
                    case "UPC_E" :
                        scanTypes.add(a_2.UPC_E);
                        break;
                    case "EAN_13" :
                        scanTypes.add(a_2.EAN_13);
                        break;
                    case "EAN_8" :
                        scanTypes.add(a_2.EAN_8);
                        break;
                    case "CODABAR" :
                        scanTypes.add(a_2.CODABAR);
                        break;
                    case "CODE_39" :
                        scanTypes.add(a_2.CODE_39);
                        break;
                    case "CODE_93" :
                        scanTypes.add(a_2.CODE_93);
                        break;
                    case "CODE_128" :
                        scanTypes.add(a_2.CODE_128);
                        break;
                    case "ITF" :
                        scanTypes.add(a_2.ITF);
                        break;
                    case "RSS_14" :
                        scanTypes.add(a_2.RSS_14);
                        break;
                    case "RSS_EXPANDED" :
                        scanTypes.add(a_2.RSS_EXPANDED);
                        break;
                    case "QR_CODE" :
                        scanTypes.add(a_2.QR_CODE);
                        break;
                    case "DATA_MATRIX" :
                        scanTypes.add(a_2.DATA_MATRIX);
                        break;
                    case "AZTEC" :
                        scanTypes.add(a_2.AZTEC);
                        break;
                    case "PDF_417" :
                        scanTypes.add(a_2.PDF_417);
                        break;
                    case "MAXICODE" :
                        scanTypes.add(a_2.MAXICODE);
                        break;
                }
            }
            hints.put(e_2.POSSIBLE_FORMATS, scanTypes);
        } else {
            // Default set when the caller gives no formats: EAN-13, Code 128 and QR code.
            Collection<a_2> scanTypes  = EnumSet.noneOf(a_2.class);
            scanTypes.add(a_2.EAN_13);
            scanTypes.add(a_2.CODE_128);
            scanTypes.add(a_2.QR_CODE);
            hints.put(e_2.POSSIBLE_FORMATS, scanTypes);
        }
        return hints;
    }

    @Override
    public void scanImage(Image image) {
        // Frames that arrive before setPreviewSize are dropped; such an image is returned without
        // being closed.
        if (reader == null || previewSize == null || image == null) {
            return;
        }
        m result = null;
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Only the first plane is read, which in YUV images holds the luminance that barcode
            // decoding needs.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            // The rectangle is sized from the preview size but centred in the image size, so the
            // two must be compatible for it to fit inside the frame.
            Rect framingRect = computeFramingRect(width, height);
            j source = new j(data, width, height,
                    framingRect.left, framingRect.top,
                    framingRect.width(), framingRect.height(),
                    false);
            c_2 bitmap = new c_2(new com.google.c.b.j(source));
            // Decoding throws when no code is found, so result stays null for that frame.
            result = reader.a(bitmap);
        } catch (l re) {
            // No code found in this frame
        } catch (NullPointerException npe) {
            // The exception is logged and the frame dropped instead of ending scanning.
            d.a.a_2.d("NullPointerException trying to process the camera frame.");
        } finally {
            // Resetting and closing in finally frees the image for the camera even when decoding
            // fails.
            reader.a();
            image.close();
        }
        if (result != null) {
            results.b_(result);
        }
    }

    private Rect computeFramingRect(int width, int height) {
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();
        // Example: a 1920x1080 preview and image gives a 960x540 crop at left 480, top 270.
        int frameWidth = (int)(previewWidth*.5f);
        int frameHeight = (int)(previewHeight*.5f);
        int left = width/2-frameWidth/2;
        int top = height/2-frameHeight/2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    public b_2<m> getResults() {
        return results;
    }
}
