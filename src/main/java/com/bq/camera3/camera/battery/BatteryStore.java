/*
 * Flux store that keeps the BatteryState and hands every change to a BatteryController. Resume and
 * pause lifecycle actions and battery status actions each pass the current state to the controller
 * and store what it returns through setState. The controller is given in the constructor, while
 * the dispatcher that init subscribes on is set by member injection after construction, so init
 * can only work once injection has run.
 */
package com.bq.camera3.camera.battery;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.flux.Store;

/**
 * Store that manages the {@link BatteryState}
 */
public class BatteryStore extends Store<BatteryState> {
    private final BatteryController batteryController;

    BatteryStore(BatteryController batteryController) {
        this.batteryController = batteryController;
    }

    @Override
    public void init() {
        dispatcher.subscribe(LifeCycleAction.class)
                .subscribe(action -> {
                    // Lifecycle events other than ON_RESUME and ON_PAUSE match no case and leave
                    // the state unchanged.
                    switch (action.event) {
                        case ON_RESUME:
                            setState(batteryController.onResume(state()));
                            break;
                        case ON_PAUSE:
                            setState(batteryController.onPause(state()));
                            break;
                    }
                });

        // Status actions are applied in any lifecycle phase, without checking whether the store
        // was resumed.
        dispatcher.subscribe(BatteryStateChangedAction.class,
                action -> setState(batteryController.onBatteryStatusChanged(state(), action.batteryStatus)));
    }

    /**
     * Public module that provides the {@link BatteryStore} as a {@link Store} and the
     * {@link SystemBatteryController} as the {@link BatteryController}
     */
    public static class BatteryStoreModule {
        /**
         * Returns the same store typed as Store<?>, so it can be provided wherever a generic store
         * is required.
         */
        static Store<?> provideStore(BatteryStore store) {
            return store;
        }

        BatteryController provideBatteryController(SystemBatteryController batteryController) {
            return batteryController;
        }
    }
}
