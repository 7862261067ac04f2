/*
 * Takes the last known fix of every enabled provider and returns the one with the latest
 * timestamp. It checks the setting and the location permissions first, and it never asks for fresh
 * updates.
 */
package com.bq.camera3.camera.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;

/**
 * Gives the newest location the system knows, for tagging photos and videos. Nothing is asked
 * for while the Location setting is off or without the location permission, and then null is
 * returned.
 */
public class LocationStore {

    private final Context context;
    private final SettingsStore settingsStore;

    public LocationStore(Context context, SettingsStore settingsStore) {
        this.context = context;
        this.settingsStore = settingsStore;
    }

    @SuppressWarnings("MissingPermission")
    public Location getLocation() {
        if (!settingsStore.<Boolean>getValueOf(Settings.Location.class)) {
            return null;
        }
        // Either fine or coarse permission is enough to go on. Each provider then gives what those
        // grants allow.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        // Only enabled providers are listed. With none, the loop does nothing and null is
        // returned.
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Compares Location.getTime values. On equal times, the fix from the provider
                // listed first is kept.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // The provider needs a permission that was not granted, or went away meanwhile.
            }
        }
        return newest;
    }
}
