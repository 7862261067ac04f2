/*
 * Contract for lenses that take a capture map keyed by setting class and return a filtered map.
 */
package com.bq.camera3.camera.settings.capture;

import com.bq.camera3.camera.settings.Setting;

import java.util.Map;

public interface CaptureLens {

    Map<Class<? extends Setting<?>>, Setting<?>> filter(Map<Class<? extends Setting<?>>, Setting<?>> capture);
}
