/*
 * Sets up the process-wide state before any activity runs. It records the App for static access,
 * rebuilds the shared memory pool from the device profile's buffer stages, builds the app
 * component, and attaches a logging interceptor to the component's dispatcher. Later,
 * memory-pressure callbacks from the system become TrimMemoryAction dispatches on that same
 * dispatcher. AppModule supplies the App in three types plus fresh Dispatcher, HandlerProvider and
 * SchedulerProvider objects, which the component wraps.
 */
package com.bq.camera3.camera.app;

import android.app.Application;
import android.content.Context;

import com.bq.camera3.common.log.StoreLoggingInterceptor;
import com.bq.camera3.config.BufferConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.PoolHolder;
import com.bq.ralrator.memory.SlicedMemoryPool;

import java.util.stream.IntStream;

/**
 * The application: builds the app-wide component and keeps the instance that code without a
 * context of its own reaches through {@link #getInstance()}.
 */
public class App extends Application {

    private static App instance;

    private AppComponent appComponent;

    /** The app-wide stores already initialised, which an activity started again after Back leaves as they are. */
    public final java.util.Set<com.bq.camera3.flux.Store<?>> initialisedStores = new java.util.HashSet<>();

    /**
     * Returns null until onCreate has run. After that it returns this process's App.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The shared memory pool is cut into the profile's buffer stages, the sizes each capture
        // type's memory check asks the pool for.
        BufferConfig buffer = DeviceUtils.getDeviceProfile().buffer;
        PoolHolder.getSharedPool().trimSlices(true);
        // Stages of zero or less are dropped. For example, if only stage1Bytes and stage2Bytes are
        // positive and the other five are 0, the new pool gets exactly two slices, in stage order.
        PoolHolder.setSharedPool(new SlicedMemoryPool(IntStream.of(buffer.stage1Bytes, buffer.stage2Bytes,
                buffer.stage3Bytes, buffer.stage4Bytes, buffer.stage5Bytes, buffer.stage6Bytes,
                buffer.stage7Bytes).filter(size -> size > 0).toArray()));
        // After this line only providers exist. The getStores() call just below is what first
        // builds every store in the component's store map, so all of them are created during
        // onCreate.
        appComponent = new DaggerAppComponent(new AppModule(this));
        // Every action is logged with the states it changed.
        appComponent.getDispatcher().addInterceptor(
                new StoreLoggingInterceptor(appComponent.getStores().values()));
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // appComponent is assigned in onCreate, which the platform runs before any onTrimMemory
        // callback, so the dispatch here has a component to use.
        appComponent.getDispatcher().dispatch(new TrimMemoryAction(level));
    }

    /**
     * The app-wide values. Each method builds a new value; the component keeps one of each.
     */
    public static class AppModule {
        private final App app;

        public AppModule(App app) {
            this.app = app;
        }

        App app() {
            return app;
        }

        Application application() {
            return app;
        }

        Context context() {
            return app;
        }

        Dispatcher dispatcher() {
            return new Dispatcher();
        }

        HandlerProvider handlerProvider() {
            return new HandlerProvider();
        }

        SchedulerProvider schedulerProvider() {
            return new SchedulerProvider();
        }
    }
}
