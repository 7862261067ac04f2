/*
 * Gives a setting a separate entry per camera, stored as expression/value pairs in the inherited
 * multiValue. init copies the previous setting's pairs and adds a catch-all default entry. Once
 * the camera store first reports at least one available camera, it adds a CameraIs entry per
 * camera id holding that same default. context must be set through preInit before init, because
 * init reads context.stores.
 */
package com.bq.camera3.camera.settings.mixin;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.expression.CameraIs;
import com.bq.camera3.camera.settings.expression.Expressions;
import com.bq.camera3.camera.settings.expression.MultiValue;

public abstract class CameraAwareSetting<T>
        extends MultiValuedSetting<T> {

    @Override
    public void init(Setting<T> previous) {
        if (previous != null) {
            for (MultiValue.ExprValuePair<T> pair : ((CameraAwareSetting<T>) previous).multiValue.getExprValuePairs()) {
                multiValue.addExpression(pair.expression, pair.value);
            }
        }

        final T defaultValue = defaultValue();
        multiValue.addExpression(Expressions.yes(), defaultValue);

        CameraAwareSetting<T> self = this;
        CameraStore cameraStore = (CameraStore) context.stores.get(CameraStore.class);
        // Once cameras are available, add a default entry for every camera
        cameraStore.flowable()
                .filter((Predicate<CameraState>) cameraState -> cameraState.availableCameras.size() > 0)
                .take(1L)
                .subscribe((Consumer<CameraState>) cameraState -> {
                    for (String cameraId : cameraState.availableCameras.keySet()) {
                        // With cameras "0" and "1" this adds two entries, both holding the default
                        // value.
                        self.multiValue.addExpression(new CameraIs(cameraId), defaultValue);
                    }

                    // Re-initialises every pair, not only the new ones, so the per-camera
                    // expressions also receive the stores.
                    self.initExpressions(self.context.stores);
                });

        initExpressions(context.stores);
    }

    @Override
    public String toString() {
        return String.format("%s = %s", getClass().getSimpleName(), multiValue.toString());
    }

}
