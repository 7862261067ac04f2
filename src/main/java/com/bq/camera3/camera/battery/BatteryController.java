package com.bq.camera3.camera.battery;

/**
 * Interface to control the battery state
 */
public interface BatteryController {

    /**
     * Method called when the store receives the ON_RESUME event
     * @param batteryState the current {@link BatteryState}
     * @return batteryState the updated {@link BatteryState}
     */
    BatteryState onResume(BatteryState batteryState);

    /**
     * Method called when the store receives the ON_PAUSE event
     * @param batteryState the current {@link BatteryState}
     * @return batteryState the updated {@link BatteryState}
     */
    BatteryState onPause(BatteryState batteryState);

    /**
     * Method called when the store receives a {@link BatteryStateChangedAction}
     * @param batteryState the current {@link BatteryState}
     * @param batteryStatus the new battery status
     * @return batteryState the updated {@link BatteryState}
     */
    BatteryState onBatteryStatusChanged(BatteryState batteryState, BatteryState.Status batteryStatus);
}
