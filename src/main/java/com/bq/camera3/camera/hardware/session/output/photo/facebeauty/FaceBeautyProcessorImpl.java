/*
 * Applies face beauty to a captured frame using the current skin whitening, face slender and eye
 * enlargement settings read from SettingsStore. process reads the three settings, announces the
 * start on the UI dispatcher, allocates an output block from the shared pool, calls the native
 * capture filter and then announces the end with a success flag. isEnabled uses the same three
 * settings to decide whether any effect is active; process does not consult it, so the native
 * filter runs even when all three are OFF.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import timber.log.Timber;

import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.performance.actions.photo.facebeauty.FaceBeautyProcessingEndAction;
import com.bq.camera3.camera.performance.actions.photo.facebeauty.FaceBeautyProcessingStartAction;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings.EyeEnlargement;
import com.bq.camera3.camera.settings.capture.CaptureSettings.FaceSlender;
import com.bq.camera3.camera.settings.capture.CaptureSettings.SkinWhitening;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.EyeEnlargementValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.FaceSlenderValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.SkinWhiteningValues;
import com.bq.camera3.flux.Dispatcher;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import java.util.List;

import javax.inject.Inject;

/**
 * Takes a {@link MemoryBlock} and applies the face beauty effect by calling native code
 */
public class FaceBeautyProcessorImpl implements FaceBeautyProcessor {

    private final SettingsStore settingsStore;
    private final Dispatcher dispatcher;

    @Inject
    FaceBeautyProcessorImpl(final SettingsStore settingsStore,
                            final Dispatcher dispatcher) {
        this.settingsStore = settingsStore;
        this.dispatcher = dispatcher;
    }

    @Override
    public MemoryBlock process(final MemoryBlock inputBuffer, final List<MemoryBlock> facesBuffer,
                                          Size inputFrameSize, CaptureInfo captureInfo) {
        SkinWhiteningValues skinWhiteningValues = settingsStore.getValueOf(SkinWhitening.class);
        FaceSlenderValues faceSlenderValues = settingsStore.getValueOf(FaceSlender.class);
        EyeEnlargementValues eyeEnlargementValues = settingsStore.getValueOf(EyeEnlargement.class);
        // The OFF flags only feed the start action; the raw values are still sent to the native
        // call below.
        boolean skinOff = skinWhiteningValues.equals(SkinWhiteningValues.OFF);
        boolean slenderOff = faceSlenderValues.equals(FaceSlenderValues.OFF);
        boolean eyeOff = eyeEnlargementValues.equals(EyeEnlargementValues.OFF);

        dispatcher.dispatchOnUi(new FaceBeautyProcessingStartAction(captureInfo, skinOff,
                slenderOff, eyeOff));

        // Output size is one byte per pixel plus half as much again; for example, 4000x3000 gives
        // 12,000,000 + 6,000,000 = 18,000,000 bytes. The product is an int, so it must stay within
        // int range.
        int imageFrameSize = inputFrameSize.getWidth()*inputFrameSize.getHeight();
        MemoryBlock outputBuffer = PoolHolder.getSharedPool().allocate(imageFrameSize + (imageFrameSize>>1));

        // Incrementamos la referencia de todos los ByteBuffers que son necesarios.
        ManagedRefUtil.addRef(outputBuffer,facesBuffer);

        Timber.v("Start face beauty processing with JNI library", new Object[0]);
        // A null face rectangle is passed, and a zero return is the only result treated as
        // success.
        int result = FaceBeautyJniInterface.processFaceBeautyCapture(inputBuffer.getBuffer(),
                outputBuffer.getBuffer(), null, skinWhiteningValues.getValue(), skinWhiteningValues.getValue(),
                eyeEnlargementValues.getValue(), faceSlenderValues.getValue(), inputFrameSize.getWidth(),
                inputFrameSize.getHeight());

        // The end action is sent on both outcomes, so each start action gets a matching end.
        dispatcher.dispatchOnUi(new FaceBeautyProcessingEndAction(captureInfo, result == 0));
        if (result == 0) {
            // On success the caller receives the output block with the added references still
            // held.
            return outputBuffer;
        }
        // Si el procesado falla, liberamos las referencias.
        ManagedRefUtil.removeRef(outputBuffer, facesBuffer);
        // Callers must treat null as a failed filter; the input block's references are not changed
        // here.
        return null;
    }

    @Override
    public boolean isEnabled() {
        SkinWhiteningValues skinWhiteningValues = settingsStore.getValueOf(SkinWhitening.class);
        FaceSlenderValues faceSlenderValues = settingsStore.getValueOf(FaceSlender.class);
        EyeEnlargementValues eyeEnlargementValues = settingsStore.getValueOf(EyeEnlargement.class);
        boolean skinOff = skinWhiteningValues.equals(SkinWhiteningValues.OFF);
        boolean slenderOff = faceSlenderValues.equals(FaceSlenderValues.OFF);
        boolean eyeOff = eyeEnlargementValues.equals(EyeEnlargementValues.OFF);
        // True when at least one of the three settings is not OFF; all three OFF means disabled.
        return !skinOff || !slenderOff || !eyeOff;
    }

}
