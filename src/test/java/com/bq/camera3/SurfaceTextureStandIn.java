/*
 * Robolectric shadow of SurfaceTexture that records every texture when its native init runs, with
 * the texture's toString as its name. of() reads the name a Surface holds and looks it up among
 * the recorded textures, so code handed only a Surface can reach the texture behind it. Weak keys
 * let textures be collected once nothing else refers to them.
 */
package com.bq.camera3;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the consumer side of a SurfaceTexture, as the device's buffer queue knows it: each
 * texture made is kept, so that the camera finds the texture behind a Surface made from it, under
 * legacy and native graphics alike (a Surface keeps only the texture's name).
 */
@Implements(SurfaceTexture.class)
public class SurfaceTextureStandIn extends ShadowSurfaceTexture {

  /**
   * A WeakHashMap wrapped for synchronized access, since textures can be made and looked up on
   * different threads.
   */
  private static final Map<SurfaceTexture, String> TEXTURES =
      Collections.synchronizedMap(new WeakHashMap<>());

  @RealObject private SurfaceTexture texture;

  @Implementation
  protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode,
      WeakReference<SurfaceTexture> weakSelf) {
    // Replaces the native init: the texture is only recorded, and its recorded string must equal
    // the name its Surfaces carry for of() to find it.
    TEXTURES.put(texture, texture.toString());
  }

  /** The texture a Surface was made from, or null. */
  static SurfaceTexture of(Surface surface) {
    // The Surface's mName field is read by reflection.
    String name = ReflectionHelpers.getField(surface, "mName");
    // Iterating a synchronized map needs the map's own lock held; a put during the loop could
    // otherwise break the iteration.
    synchronized (TEXTURES) {
      for (Map.Entry<SurfaceTexture, String> entry : TEXTURES.entrySet()) {
        if (entry.getValue().equals(name)) {
          return entry.getKey();
        }
      }
    }
    // Null when no live recorded texture has that name, for example one already collected or one
    // whose init never ran.
    return null;
  }
}
