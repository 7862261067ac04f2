/*
 * Supplies the beauty engine for injection: each get or provide call fetches a BeautyPreviewEngine
 * from the dependency provider and hands it to the module's createController, returning whatever
 * that builds. The asserts on the constructor arguments run only when Java assertions are enabled.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BeautyModuleProvider implements Factory {
    private final BeautyStore.BeautyStoreAccess module;

    private final Provider<BeautyPreviewEngine> dependencyProvider;

    @Override
    public Object get() {
        return provide();
    }

    public BeautyModuleProvider(BeautyStore.BeautyStoreAccess module,
                                Provider<BeautyPreviewEngine> dependencyProvider) {
        assert module != null;
        this.module = module;
        assert dependencyProvider != null;
        this.dependencyProvider = dependencyProvider;
    }

    public BeautyEngine provide() {
        // Preconditions.checkNotNull throws a NullPointerException with this message if
        // createController returns null.
        return Preconditions.checkNotNull(module.createController(dependencyProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BeautyEngine> create(BeautyStore.BeautyStoreAccess module,
                                               Provider<BeautyPreviewEngine> dependencyProvider) {
        return new BeautyModuleProvider(module, dependencyProvider);
    }
}
