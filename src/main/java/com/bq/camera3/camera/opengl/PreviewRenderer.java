package com.bq.camera3.camera.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the preview with the current {@link TextureBinder}, which decides where the picture comes
 * from: the camera's texture, or frames processed on the CPU.
 */
public class PreviewRenderer implements GLTextureView.Renderer {

  /**
   * One way of drawing a preview frame; every method runs on the render thread.
   */
  public interface TextureBinder {
    void onSurfaceCreated();

    void draw(SurfaceTexture cameraTexture, int cameraTextureId, boolean overlayEnabled);

    void release();
  }

  /**
   * A full-screen quad: x, y, then u, v.
   */
  static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder())
      .asFloatBuffer().put(new float[] {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});

  private volatile TextureBinder textureBinder = new DefaultTextureBinder();
  private TextureBinder boundBinder;
  private volatile boolean overlayEnabled;
  private volatile int viewWidth;
  private volatile int viewHeight;
  private ByteBuffer pixelsTarget;

  public TextureBinder getTextureBinder() {
    return textureBinder;
  }

  /**
   * The new binder takes over at the next frame drawn.
   */
  public void setTextureBinder(TextureBinder textureBinder) {
    this.textureBinder = textureBinder;
  }

  /**
   * Dims the preview, for example while the mode changes.
   */
  public void setOverlayEnabled(boolean enabled) {
    overlayEnabled = enabled;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  /**
   * Copies the next frame drawn, RGBA, into the buffer, which holds width * height * 4 bytes.
   * Waits up to a second for that frame.
   */
  public void readPixels(ByteBuffer buffer) {
    synchronized (this) {
      pixelsTarget = buffer;
      long end = System.currentTimeMillis() + 1000;
      while (pixelsTarget != null && System.currentTimeMillis() < end) {
        try {
          wait(end - System.currentTimeMillis());
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          break;
        }
      }
      pixelsTarget = null;
    }
  }

  @Override
  public void onSurfaceCreated() {
    boundBinder = null;
  }

  @Override
  public void onSurfaceChanged(int width, int height) {
    viewWidth = width;
    viewHeight = height;
    GLES20.glViewport(0, 0, width, height);
  }

  @Override
  public void onDrawFrame(SurfaceTexture cameraTexture, int cameraTextureId) {
    TextureBinder binder = textureBinder;
    if (binder != boundBinder) {
      if (boundBinder != null) {
        boundBinder.release();
      }
      binder.onSurfaceCreated();
      boundBinder = binder;
    }
    GLES20.glClearColor(0f, 0f, 0f, 1f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    binder.draw(cameraTexture, cameraTextureId, overlayEnabled);
    synchronized (this) {
      if (pixelsTarget != null) {
        pixelsTarget.rewind();
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
            pixelsTarget);
        pixelsTarget = null;
        notifyAll();
      }
    }
  }

  /**
   * The binders' vertex shader: a full-view quad whose texture coordinates go through uTexMatrix.
   */
  static final String VERTEX = "attribute vec4 aPosition;\n"
      + "attribute vec4 aTexCoord;\n"
      + "uniform mat4 uTexMatrix;\n"
      + "varying vec2 vTexCoord;\n"
      + "void main() {\n"
      + "  gl_Position = aPosition;\n"
      + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
      + "}\n";

  /**
   * Compiles and links a program from the two shaders' sources.
   */
  static int createProgram(String vertexSource, String fragmentSource) {
    int program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
    GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
    GLES20.glLinkProgram(program);
    return program;
  }

  private static int compile(int type, String source) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);
    return shader;
  }

  /**
   * Points the program's aPosition and aTexCoord at the full-screen quad and draws it.
   */
  static void drawQuad(int program) {
    int position = GLES20.glGetAttribLocation(program, "aPosition");
    int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
    QUAD.position(0);
    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, QUAD);
    GLES20.glEnableVertexAttribArray(position);
    QUAD.position(2);
    GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, QUAD);
    GLES20.glEnableVertexAttribArray(texCoord);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
  }
}
