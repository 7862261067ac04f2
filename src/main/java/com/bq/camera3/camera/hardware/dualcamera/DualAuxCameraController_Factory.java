/*
 * Builds a new DualAuxCameraController on each get from six providers. Five of them are resolved
 * at that moment. The bokeh request builder provider is wrapped in a lazy holder, so that builder
 * is fetched only when the controller first needs it and then reused by that controller.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSlavePreviewRequestBuilder;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DualAuxCameraController_Factory implements Factory<DualAuxCameraController> {
    private final Provider<App> app;
    private final Provider<Dispatcher> dispatcher;
    private final Provider<ImageMatcher> masterOutput;
    private final Provider<ImageMatcher> slaveOutput;
    private final Provider<BokehSlavePreviewRequestBuilder> bokehRequests;
    private final Provider<HandlerProvider> executors;

    public DualAuxCameraController_Factory(
          Provider<App> app,
          Provider<Dispatcher> dispatcher,
          Provider<ImageMatcher> masterOutput,
          Provider<ImageMatcher> slaveOutput,
          Provider<BokehSlavePreviewRequestBuilder> bokehRequests,
          Provider<HandlerProvider> executors) {  
        // Java assertions run only when they are enabled, so a null provider is not always
        // rejected here.
        assert app != null;
        this.app = app;
        assert dispatcher != null;
        this.dispatcher = dispatcher;
        assert masterOutput != null;
        this.masterOutput = masterOutput;
        assert slaveOutput != null;
        this.slaveOutput = slaveOutput;
        assert bokehRequests != null;
        this.bokehRequests = bokehRequests;
        assert executors != null;
        this.executors = executors;
    }

    @Override
    public DualAuxCameraController get() {  
        return create();
    }

    public DualAuxCameraController create() {
        return new DualAuxCameraController(
            app.get(),
            dispatcher.get(),
            masterOutput.get(),
            slaveOutput.get(),
            DoubleCheck.lazy(bokehRequests),
            executors.get());
    }

    /**
     * A static entry point that wraps the providers in a new factory. It resolves nothing until
     * get is called.
     */
    public static Factory<DualAuxCameraController> create(
         Provider<App> app,
         Provider<Dispatcher> dispatcher,
         Provider<ImageMatcher> masterOutput,
         Provider<ImageMatcher> slaveOutput,
         Provider<BokehSlavePreviewRequestBuilder> bokehRequests,
         Provider<HandlerProvider> executors) {  
        return new DualAuxCameraController_Factory(app, dispatcher, masterOutput, slaveOutput, bokehRequests, executors);
    }
}
