/*
 * Provides default JPEG mirroring for implementers. When the flag is set, the block is flipped
 * through BitmapUtils and ownership moves to the new block. When the flag is clear, or mirroring
 * throws IOException, the input block is handed back untouched.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import timber.log.Timber;

import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.camera3.util.BitmapUtils;

import java.io.IOException;

public interface ImageMirroring {
    /**
     * Convenience overload that passes a failCount of 0.
     */
    default MemoryBlock mirror(MemoryBlock photoMemoryBlock,
                               PhotoSettingsValues.JpegQualityValues jpegQuality,
                               boolean faceDetected) {
        return mirror(photoMemoryBlock, jpegQuality, faceDetected, 0);
    }

    default MemoryBlock mirror(MemoryBlock photoMemoryBlock,
                               PhotoSettingsValues.JpegQualityValues jpegQuality,
                               boolean faceDetected,
                               int failCount) {
        if (faceDetected) {
            try {
                MemoryBlock result = BitmapUtils.mirrorJpegBuffer(photoMemoryBlock);
                // The returned block is retained and the input released, so after a successful
                // mirror the caller must release the result, not the original.
                result.retain();
                photoMemoryBlock.release();
                Timber.i("Image mirrored");
                return result;
            } catch (IOException e) {
                Timber.e("Error while mirroring image %s", e);
            }
        }
        return photoMemoryBlock;
    }
}
