/*
 * Holds one mutable battery status that starts as UNKNOWN; the copy constructor lets a controller
 * build the next state from the current one.
 */
package com.bq.camera3.camera.battery;

/**
 * State that holds the current battery status
 */
public class BatteryState {

    public Status status = Status.UNKNOWN;

    public BatteryState() { }

    public BatteryState(BatteryState source) {
        this.status = source.status;
    }

    @Override
    public String toString() {
        return "BatteryState{" +
                "status=" + status +
                '}';
    }

    public enum Status {
        UNKNOWN, LOW, OKAY, POWER_CONNECTED;
        /**
         * Only LOW counts as low, so UNKNOWN, OKAY and POWER_CONNECTED all return true.
         */
        public boolean isNotLow() {
            return this != LOW;
        }
    }
}
