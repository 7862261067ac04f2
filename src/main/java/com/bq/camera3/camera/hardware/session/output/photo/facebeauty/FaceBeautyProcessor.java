/*
 * Contract for the face beauty step: report whether any effect is switched on, and turn an input
 * image into a processed buffer.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.ralrator.memory.MemoryBlock;

import java.util.List;

public interface FaceBeautyProcessor {

    boolean isEnabled();

    MemoryBlock process(MemoryBlock inputBuffer, List<MemoryBlock> facesBuffer,
                        Size inputFrameSize, CaptureInfo captureInfo);

}
