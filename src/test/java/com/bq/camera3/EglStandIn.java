package com.bq.camera3;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Stand-in for the display side of EGL (Robolectric's EGL draws nothing): a window surface made
 * on a view's texture shows each frame swapped into it, which the launcher's compositor passes on
 * to the view (see Launch.frameShown).
 */
@Implements(EGL14.class)
public class EglStandIn extends ShadowEGL14 {

  private static final Map<EGLSurface, Object> WINDOWS =
      Collections.synchronizedMap(new IdentityHashMap<>());

  @Implementation
  protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
      Object window, int[] attributes, int offset) {
    EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
    WINDOWS.put(surface, window);
    return surface;
  }

  @Implementation
  protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
    Object window = WINDOWS.get(surface);
    if (window instanceof SurfaceTexture) {
      Launch.frameShown((SurfaceTexture) window);
    }
    return ShadowEGL14.eglSwapBuffers(display, surface);
  }
}
