/*
 * Bundle of what a photo save needs, in final fields: a memory block, the output size, the camera
 * capture result, the output format and the capture info. Indexing reads photoSize and captureInfo
 * for width, height, rotation and location. File naming reads captureInfo for burst and HDR
 * details.
 */
package com.bq.camera3.camera.storage;

import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.ralrator.memory.MemoryBlock;

import org.jetbrains.annotations.NotNull;

/**
 * Useful information for photo save.
 */
public class PhotoData {
    @NotNull
    public final MemoryBlock block;
    public final Size photoSize;
    public final TotalCaptureResult captureResult;
    public final OutputFormat outputFormat;
    public final CaptureInfo captureInfo;

    public PhotoData(@NotNull MemoryBlock block, Size photoSize,
                     TotalCaptureResult result, OutputFormat outputFormat, CaptureInfo captureInfo) {

        this.block = block;
        this.photoSize = photoSize;
        this.captureResult = result;
        this.outputFormat = outputFormat;
        this.captureInfo = captureInfo;
    }

    @Override
    public String toString() {
        return "PhotoStorageInfo{" +
                "block=" + block +
                ", photoSize=" + photoSize +
                ", result=" + captureResult +
                ", outputFormat=" + outputFormat +
                ", captureInfo=" + captureInfo +
                '}';
    }
}
