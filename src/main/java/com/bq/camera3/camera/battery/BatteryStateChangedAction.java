/*
 * Flux action that carries a new battery status; BatteryStore passes that status with its current
 * state to the controller's onBatteryStatusChanged.
 */
package com.bq.camera3.camera.battery;

import com.bq.camera3.flux.Action;

class BatteryStateChangedAction implements Action {
    BatteryState.Status batteryStatus;

    BatteryStateChangedAction(BatteryState.Status batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    @Override
    public String toString() {
        return "BatteryStateChangedAction{" +
                "batteryStatus=" + batteryStatus +
                '}';
    }
}
