/*
 * Gives a setting a separate entry per camera and per capture mode, stored as expression/value
 * pairs in the inherited multiValue. init copies the previous setting's pairs, adds a catch-all
 * entry holding defaultValue(), then waits for the first camera-store state listing at least one
 * camera. For that state it adds one camera-and-mode entry per camera id and allowed mode, each
 * holding the same default. Expressions are initialised against context.stores at the end of init
 * and again after that deferred batch. context must already be set through preInit, since init
 * reads context.stores.
 */
package com.bq.camera3.camera.settings.mixin;

import android.annotation.SuppressLint;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.expression.CameraIs;
import com.bq.camera3.camera.settings.expression.Expressions;
import com.bq.camera3.camera.settings.expression.ModeIs;
import com.bq.camera3.camera.settings.expression.MultiValue;

import java.util.Arrays;
import java.util.List;

public abstract class CameraAndModeAwareSetting<T>
        extends MultiValuedSetting<T> {

    public CameraAndModeAwareSetting() {
    }

    /**
     * Only a non-empty mode list replaces the default, so calling this with no arguments behaves
     * like the no-argument constructor.
     */
    public CameraAndModeAwareSetting(CameraMode... modes) {
        if (modes.length > 0) {
            this.outputModes = Arrays.asList(modes);
        }
    }

    /**
     * Field initialisers run before any constructor body, so this all-modes default is already in
     * place when the varargs constructor decides whether to replace it.
     */
    private List<CameraMode> outputModes = Arrays.asList(CameraMode.values());

    @Override
    @SuppressLint("CheckResult")
    public void init(Setting<T> previous) {
        if (previous != null) {
            for (MultiValue.ExprValuePair<T> pair : ((CameraAndModeAwareSetting<T>) previous).multiValue.getExprValuePairs()) {
                multiValue.addExpression(pair.expression, pair.value);
            }
        }

        final T defaultValue = defaultValue();
        multiValue.addExpression(Expressions.yes(), defaultValue);

        CameraAndModeAwareSetting<T> self = this;
        CameraStore cameraStore = (CameraStore) context.stores.get(CameraStore.class);
        // Once cameras are available, add a default entry for every camera and mode pair
        cameraStore.flowable()
                .filter((Predicate<CameraState>) cameraState -> cameraState.availableCameras.size() > 0)
                .take(1L)
                .subscribe((Consumer<CameraState>) cameraState -> {
                    for (String cameraId : cameraState.availableCameras.keySet()) {
                        for (CameraMode mode : self.outputModes) {
                            CameraIs cameraIs = new CameraIs(cameraId);
                            ModeIs modeIs = new ModeIs(mode);
                            // Two cameras and three allowed modes give six entries here, all
                            // holding the default value.
                            self.multiValue.addExpression(Expressions.and(cameraIs, modeIs), defaultValue);
                        }

                    }

                    // Runs initExpressions over every pair again, not only the new ones, so the
                    // per-camera-and-mode expressions also receive the stores.
                    self.initExpressions(self.context.stores);
                });

        initExpressions(context.stores);
    }

    @Override
    public String toString() {
        return String.format("%s = %s", getClass().getSimpleName(), multiValue.toString());
    }

}
