/*
 * Contract for checking values of one setting type, with an optional default.
 */
package com.bq.camera3.camera.settings.lenses;

public interface SupportLens<T> {

    boolean supports(T value);

    default T defaultFilteredValue() {
        throw new IllegalAccessError("Default filtered values are not defined");
    }

}
