/*
 * A Consumer that holds eight values. When it is given a MemoryBlock, it passes those values
 * together with that block to finishMerge on the held AuxPhotosolidOutput.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.ralrator.memory.MemoryBlock;

import java.util.List;

public final class _$$Lambda$d$dabTs84glGT0H2cTe9Tzt82omOI implements io.reactivex.functions.Consumer {
    private final AuxPhotosolidOutput f$0;
    private final long f$1;
    private final List f$2;
    private final Size f$3;
    private final Size f$4;
    private final int f$5;
    private final CaptureInfo f$6;
    private final List f$7;

    public _$$Lambda$d$dabTs84glGT0H2cTe9Tzt82omOI(AuxPhotosolidOutput output, long longValue, List firstList, Size firstSize, Size secondSize, int intValue, CaptureInfo captureInfo, List secondList) {
        this.f$0 = output;
        this.f$1 = longValue;
        this.f$2 = firstList;
        this.f$3 = firstSize;
        this.f$4 = secondSize;
        this.f$5 = intValue;
        this.f$6 = captureInfo;
        this.f$7 = secondList;
    }

    @Override
    public final void accept(Object memoryBlock) {
        // The incoming object is cast to MemoryBlock, so any other type throws ClassCastException.
        // The values go out in field order, with f$2 before f$7 and f$3 before f$4.
        this.f$0.finishMerge(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, (MemoryBlock) memoryBlock);
    }
}
