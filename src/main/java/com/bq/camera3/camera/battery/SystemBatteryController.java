package com.bq.camera3.camera.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bq.camera3.flux.Dispatcher;

/**
 * An implementation of {@link BatteryController} that registers a {@link BroadcastReceiver} to
 * listen for BATTERY_LOW, BATTERY_OKAY and ACTION_POWER_CONNECTED events and reacts according to them.
 *
 * It also registers an {@link Intent} with the {@link Intent#ACTION_BATTERY_CHANGED} filter
 * to obtain the battery level, which lets it know the initial battery state
 */
public class SystemBatteryController implements BatteryController{
    private final Dispatcher dispatcher;
    private final Context context;

    private final IntentFilter intentFilter;

    /**
     * The filter covers only the three discrete events; the current level is read once on resume
     * through ACTION_BATTERY_CHANGED instead.
     */
    SystemBatteryController(Dispatcher dispatcher, Context context) {
        this.dispatcher = dispatcher;
        this.context = context;

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
    }

    /**
     * Maps each system broadcast to a status and dispatches it; actions outside the filter fall
     * through the switch and are ignored.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_LOW:
                    dispatcher.dispatch(new BatteryStateChangedAction(BatteryState.Status.LOW));
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    dispatcher.dispatch(new BatteryStateChangedAction(BatteryState.Status.OKAY));
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    dispatcher.dispatch(new BatteryStateChangedAction(BatteryState.Status.POWER_CONNECTED));
                    break;
            }
        }
    };

    @Override
    public BatteryState onResume(BatteryState batteryState) {
        // Register receiver to listen to ACTION_BATTERY_LOW, ACTION_BATTERY_OKAY and ACTION_POWER_CONNECTED intents
        context.registerReceiver(batteryReceiver, intentFilter);
        BatteryState newState = new BatteryState(batteryState);
        // Get notified with the ACTION_BATTERY_CHANGED intent to obtain the initial battery state
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // broadcast without subscribing, or null if none exists.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus != null) {
            // Calculate if the battery is low by checking the level & the scale
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Only the CHARGING status counts as connected; a full battery on power falls through
            // to the level check.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            if (isCharging) {
                newState.status = BatteryState.Status.POWER_CONNECTED;
            } else {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // Scale defaults to 1 so a missing extra cannot divide by zero; a missing level
                // (-1) then gives a negative ratio and reports LOW.
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                // Example: level 15 with scale 100 gives 0.15, which is not above 0.15, so the
                // status is LOW; level 16 gives OKAY.
                float batteryPct = (float) level / (float) scale;
                boolean isNotLow = batteryPct > 0.15f; // Considered low battery if it's at or below 15%
                newState.status = isNotLow ? BatteryState.Status.OKAY : BatteryState.Status.LOW;
            }
        } else {
            // No sticky broadcast available, so the status cannot be determined.
            newState.status = BatteryState.Status.UNKNOWN;
        }
        return newState;
    }

    @Override
    public BatteryState onPause(BatteryState batteryState) {
        try {
            // Throws IllegalArgumentException when the receiver was never registered, which is
            // handled below.
            context.unregisterReceiver(batteryReceiver);
            BatteryState newState = new BatteryState(batteryState);
            newState.status = BatteryState.Status.UNKNOWN;
            return newState;
        } catch (IllegalArgumentException e) {
            // In onPause the receiver may not be registered because onResume wasn't called
            timber.log.Timber.e("Receiver not registered: %s", batteryReceiver.toString());
            // The incoming state is returned unchanged, so the status is not reset to UNKNOWN in
            // this case.
            return batteryState;
        }
    }

    @Override
    public BatteryState onBatteryStatusChanged(BatteryState batteryState, BatteryState.Status batteryStatus) {
        // Copies the state rather than mutating it, so subscribers comparing old and new states
        // see a distinct object.
        BatteryState newState = new BatteryState(batteryState);
        newState.status = batteryStatus;
        return newState;
    }
}
