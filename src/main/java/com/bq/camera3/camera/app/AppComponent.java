/*
 * Exposes the app-wide objects: the Dispatcher, maps of stores and support lenses keyed by class,
 * and a method that builds a CameraComponent from an activity module.
 */
package com.bq.camera3.camera.app;

import com.bq.camera3.camera.CameraComponent;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.common.MainActivity;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store;

import java.util.Map;

/**
 * Component providing all the requirements to run the app
 */

public interface AppComponent {
    /**
     * Each call takes its own activity module, so each activity can get its own CameraComponent.
     */
    CameraComponent newCameraComponent(MainActivity.ActivityModule activityModule);

    Dispatcher getDispatcher();

    @SuppressWarnings("unused")
    Map<Class<?>, Store<?>> getStores();

    @SuppressWarnings("unused")
    Map<Class<?>, SupportLens<?>> getSupportLenses();
}
