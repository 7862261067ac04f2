package com.bq.camera3.camera.settings;

import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store;

import java.util.Map;

/**
 * Pass-through context handed to every Setting in Setting.preInit(). It gives access to the
 * stores, the support lenses and the dispatcher, so that a setting can compute its default
 * value from data of other domains.
 */
public class SettingsContext {

    /**
     * Maps are shared as given, not copied, so settings see the same instances the injector built.
     */
    public final Map<Class<?>, Store<?>> stores;
    public final Map<Class<?>, SupportLens<?>> supportLensMap;
    public final Dispatcher dispatcher;

    public SettingsContext(Map<Class<?>, Store<?>> stores,
                           Map<Class<?>, SupportLens<?>> supportLensMap, Dispatcher dispatcher) {
        this.stores = stores;
        this.supportLensMap = supportLensMap;
        this.dispatcher = dispatcher;
    }
}
