/*
 * Supplies the set of manual control descriptors. Each get fetches the CameraStore and asks
 * ManualControlsFactory.getManualControls for a newly built set, so repeated calls return
 * different sets.
 */
package com.bq.camera3.camera.manualcontrols;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.camera.hardware.CameraStore;

import java.util.Set;

import javax.inject.Provider;

public final class ManualControlsSetFactory implements Factory<Set<ManualControlDescriptor>> {
    private final Provider<CameraStore> cameraStoreProvider;

    public ManualControlsSetFactory(Provider<CameraStore> cameraStoreProvider) {
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
    }

    public Set<ManualControlDescriptor> get() {
        return getManualControlsSet();
    }

    public static Factory<Set<ManualControlDescriptor>> create(Provider<CameraStore> cameraStoreProvider) {
        return new ManualControlsSetFactory(cameraStoreProvider);
    }

    public Set<ManualControlDescriptor> getManualControlsSet() {
        // A null set would make checkNotNull throw a NullPointerException with this message;
        // getManualControls always returns a new HashSet, possibly empty.
        return Preconditions.checkNotNull(ManualControlsFactory.getManualControls(cameraStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
