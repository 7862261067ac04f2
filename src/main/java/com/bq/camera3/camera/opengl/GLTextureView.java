/*
 * Wraps TextureView's listener slot, so that a RenderThread starts when the view's surface appears
 * and is stopped and joined when it goes. The thread owns an EGL context bound to that surface and
 * a SurfaceTexture on an external texture it creates. Other threads ask for frames, resizes and
 * tasks by setting fields under the thread's monitor, and the loop handles them in the order
 * resize, task, draw. Counts of requested and drawn frames let waitForRender block until earlier
 * requests are done.
 */
package com.bq.camera3.camera.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that draws with OpenGL ES 2 on a thread of its own. The camera writes into
 * {@link #getEglSurfaceTexture()}, an external texture of that thread; each new camera frame, or
 * each {@link #requestRender()}, draws one frame with the {@link Renderer}.
 */
public class GLTextureView extends TextureView {

  /**
   * Draws the frames, always on the render thread.
   */
  public interface Renderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame(SurfaceTexture cameraTexture, int cameraTextureId);
  }

  private Renderer renderer;
  private SurfaceTextureListener listener;
  private RenderThread renderThread;
  /**
   * Volatile because other threads set it while the render loop reads it. When false, requested
   * frames are counted as drawn, but nothing is drawn or swapped.
   */
  private volatile boolean renderEnabled = true;

  public GLTextureView(Context context) {
    this(context, null);
  }

  public GLTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // super is called because this class's own setSurfaceTextureListener only stores the outside
    // listener.
    super.setSurfaceTextureListener(new SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderThread = new RenderThread(surface, width, height);
        renderThread.start();
        // Blocks until EGL and the camera texture exist, or the thread has ended, so the outside
        // listener can already use getEglSurfaceTexture.
        renderThread.waitUntilReady();
        if (listener != null) {
          listener.onSurfaceTextureAvailable(surface, width, height);
        }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderThread != null) {
          renderThread.resize(width, height);
        }
        if (listener != null) {
          listener.onSurfaceTextureSizeChanged(surface, width, height);
        }
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The outside listener decides whether the SurfaceTexture is released; with no listener it
        // is.
        boolean release = listener == null || listener.onSurfaceTextureDestroyed(surface);
        if (renderThread != null) {
          // Joining waits for render() to finish its EGL teardown. An interrupted join keeps the
          // interrupt flag set and still clears the thread.
          renderThread.quit();
          try {
            renderThread.join();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
          renderThread = null;
        }
        return release;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (listener != null) {
          listener.onSurfaceTextureUpdated(surface);
        }
      }
    });
  }

  public void setRenderer(Renderer renderer) {
    this.renderer = renderer;
  }

  /**
   * The listener hears of the view's own surface; the render thread is set up before it hears of
   * an available one.
   */
  @Override
  public void setSurfaceTextureListener(SurfaceTextureListener listener) {
    this.listener = listener;
  }

  /**
   * @return the texture the camera frames go to, or null while the view is not available.
   */
  public SurfaceTexture getEglSurfaceTexture() {
    // Null also while a render thread exists but has not yet created its camera texture.
    return renderThread != null ? renderThread.cameraTexture : null;
  }

  public void requestRender() {
    if (renderThread != null) {
      renderThread.requestRender();
    }
  }

  /**
   * Blocks until a frame requested before this call has been drawn.
   */
  public void waitForRender() throws InterruptedException {
    // Copied to a local, so a teardown that clears the field between the check and the call cannot
    // cause a null dereference.
    RenderThread thread = renderThread;
    if (thread != null) {
      thread.waitForRender();
    }
  }

  public void setRenderEnabled(boolean enabled) {
    renderEnabled = enabled;
  }

  /**
   * Runs the given task on the render thread, with the GL context current, and waits for it.
   */
  public void runOnRenderThread(Runnable task) throws InterruptedException {
    RenderThread thread = renderThread;
    if (thread != null) {
      thread.run(task);
    }
  }

  /**
   * Talks to other threads only through its monitor: the request methods change fields and call
   * notifyAll, and the loop waits for any change.
   */
  private final class RenderThread extends Thread {
    private final SurfaceTexture outputTexture;
    private int width;
    private int height;
    private boolean ready;
    private boolean resized;
    private boolean quit;
    /**
     * requestRender only increments this count. The loop draws once for however many requests have
     * piled up, then sets requestsDrawn to the count it saw. For example, three requests made
     * during one draw lead to one next draw, and requestsDrawn jumps by three.
     */
    private long renderRequests;
    private long requestsDrawn;
    /**
     * At most one task waits at a time, because run() holds other callers back until the current
     * task has been taken and finished.
     */
    private Runnable pendingTask;
    private SurfaceTexture cameraTexture;
    private int cameraTextureId;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    RenderThread(SurfaceTexture outputTexture, int width, int height) {
      super("GL render");
      this.outputTexture = outputTexture;
      this.width = width;
      this.height = height;
    }

    @Override
    public void run() {
      try {
        render();
      } finally {
        // Whoever waits on a thread that ended hears of it.
        quit();
      }
    }

    private void render() {
      setUpEgl();
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      cameraTextureId = textures[0];
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureId);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      // Created on this thread on its own external texture. The frame listener turns each new
      // camera frame into a render request.
      SurfaceTexture texture = new SurfaceTexture(cameraTextureId);
      // Sized to the view at creation; resize changes only what the renderer is told, not this
      // buffer size.
      texture.setDefaultBufferSize(width, height);
      texture.setOnFrameAvailableListener(t -> requestRender());
      if (renderer != null) {
        renderer.onSurfaceCreated();
        renderer.onSurfaceChanged(width, height);
      }
      // cameraTexture and ready are published together under the monitor, which releases
      // waitUntilReady.
      synchronized (this) {
        cameraTexture = texture;
        ready = true;
        notifyAll();
      }
      loop();
      // Teardown order: release the texture, detach the context, then destroy the surface and
      // context and terminate the display.
      texture.release();
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
      EGL14.eglDestroySurface(display, surface);
      EGL14.eglDestroyContext(display, context);
      EGL14.eglTerminate(display);
    }

    private void setUpEgl() {
      display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
      int[] version = new int[2];
      // The major and minor version are written into the two slots of one array.
      EGL14.eglInitialize(display, version, 0, version, 1);
      int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
          EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
      EGLConfig[] configs = new EGLConfig[1];
      int[] count = new int[1];
      // Asks for at most one RGBA8888 config that can run ES 2; that config is used for both the
      // context and the surface.
      EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
      context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
          new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
      surface = EGL14.eglCreateWindowSurface(display, configs[0], outputTexture,
          new int[] {EGL14.EGL_NONE}, 0);
      EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    private void loop() {
      while (true) {
        Runnable task;
        long drawUpTo;
        boolean draw;
        boolean sizeChanged;
        synchronized (this) {
          // Sleeps until there is work: a quit, undrawn requests, a task or a resize.
          while (!quit && renderRequests == requestsDrawn && pendingTask == null && !resized) {
            try {
              wait();
            } catch (InterruptedException e) {
              return;
            }
          }
          if (quit) {
            return;
          }
          // The work is snapshotted under the lock and done outside it, so callers can add
          // requests while a frame is being drawn.
          task = pendingTask;
          sizeChanged = resized;
          resized = false;
          drawUpTo = renderRequests;
          draw = drawUpTo > requestsDrawn;
        }
        if (sizeChanged && renderer != null) {
          renderer.onSurfaceChanged(width, height);
        }
        if (task != null) {
          // The task runs with the context current. pendingTask is cleared only after it finishes,
          // which is what run() waits for.
          task.run();
          synchronized (this) {
            pendingTask = null;
            notifyAll();
          }
        }
        if (draw) {
          // requestsDrawn advances even when drawing is off or there is no renderer, so
          // waitForRender never blocks on a skipped frame.
          if (renderEnabled && renderer != null) {
            renderer.onDrawFrame(cameraTexture, cameraTextureId);
            EGL14.eglSwapBuffers(display, surface);
          }
          synchronized (this) {
            requestsDrawn = drawUpTo;
            notifyAll();
          }
        }
      }
    }

    synchronized void waitUntilReady() {
      // Also returns if the thread ended before getting ready, since run()'s finally block calls
      // quit.
      while (!ready && !quit) {
        try {
          wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }

    synchronized void requestRender() {
      renderRequests++;
      notifyAll();
    }

    synchronized void resize(int width, int height) {
      this.width = width;
      this.height = height;
      resized = true;
      notifyAll();
    }

    synchronized void waitForRender() throws InterruptedException {
      // Only requests made up to now are waited for, and later ones do not extend the wait. A quit
      // ends the wait as well.
      long target = renderRequests;
      while (!quit && requestsDrawn < target) {
        wait();
      }
    }

    synchronized void run(Runnable task) throws InterruptedException {
      // First waits for any other caller's task to finish, then for this one; pendingTask no
      // longer being this task means it has run.
      while (!quit && pendingTask != null) {
        wait();
      }
      pendingTask = task;
      notifyAll();
      while (!quit && pendingTask == task) {
        wait();
      }
    }

    synchronized void quit() {
      // The loop notices this at its next check, so a frame or task already in progress finishes
      // first.
      quit = true;
      notifyAll();
    }
  }
}
