/*
 * Supplies a PreviewRenderer to the injection graph by calling the module's createPreviewProcessor
 * on every get, with no caching in this class.
 */
package com.bq.camera3.camera.preview;

public final class PreviewGlRendererFactory implements dagger.internal.Factory<com.bq.camera3.camera.opengl.PreviewRenderer> {
  private final PreviewStore.PreviewStoreModule module;
  public PreviewGlRendererFactory(PreviewStore.PreviewStoreModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public com.bq.camera3.camera.opengl.PreviewRenderer get() {
    // A null from the module raises a NullPointerException with this message.
    return dagger.internal.Preconditions.checkNotNull(module.createPreviewProcessor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<com.bq.camera3.camera.opengl.PreviewRenderer> create(PreviewStore.PreviewStoreModule module) {
    return new PreviewGlRendererFactory(module);
  }
}
