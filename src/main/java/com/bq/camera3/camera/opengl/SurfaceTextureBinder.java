package com.bq.camera3.camera.opengl;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Draws the NV21 frames handed to {@link #renderFrame(YuvFrame)}, such as the processed portrait
 * or beauty preview, instead of the camera's texture. The camera's texture is still consumed so
 * that the camera keeps sending frames.
 */
public class SurfaceTextureBinder implements PreviewRenderer.TextureBinder {

  /**
   * An NV21 frame: the luma plane, then the interleaved V and U samples at half resolution.
   */
  public static class YuvFrame {
    public final ByteBuffer buffer;
    public final Size size;
    public final int sensorOrientation;
    public final boolean mirrored;

    public YuvFrame(ByteBuffer buffer, Size size, int sensorOrientation, boolean mirrored) {
      this.buffer = buffer;
      this.size = size;
      this.sensorOrientation = sensorOrientation;
      this.mirrored = mirrored;
    }
  }

  private static final String FRAGMENT = "precision mediump float;\n"
      + "uniform sampler2D uLuma;\n"
      + "uniform sampler2D uChroma;\n"
      + "uniform float uDim;\n"
      + "varying vec2 vTexCoord;\n"
      + "void main() {\n"
      + "  float y = texture2D(uLuma, vTexCoord).r;\n"
      + "  vec4 vu = texture2D(uChroma, vTexCoord);\n"
      + "  float v = vu.r - 0.5;\n"
      + "  float u = vu.a - 0.5;\n"
      + "  vec3 rgb = vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);\n"
      + "  gl_FragColor = vec4(rgb * uDim, 1.0);\n"
      + "}\n";

  private final GLTextureView view;
  private final Activity activity;
  private final float[] transform = new float[16];
  private final int[] textures = new int[2];
  private volatile YuvFrame frame;
  private int program;

  public SurfaceTextureBinder(GLTextureView view, Activity activity) {
    this.view = view;
    this.activity = activity;
  }

  /**
   * Keeps the frame to draw at the next render.
   */
  public void renderFrame(YuvFrame yuvFrame) {
    frame = yuvFrame;
  }

  @Override
  public void onSurfaceCreated() {
    program = PreviewRenderer.createProgram(PreviewRenderer.VERTEX, FRAGMENT);
    GLES20.glGenTextures(2, textures, 0);
    for (int texture : textures) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
  }

  @Override
  public void draw(SurfaceTexture cameraTexture, int cameraTextureId, boolean overlayEnabled) {
    cameraTexture.updateTexImage();
    YuvFrame current = frame;
    if (current == null) {
      return;
    }
    int width = current.size.getWidth();
    int height = current.size.getHeight();
    ByteBuffer data = current.buffer.duplicate();
    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
    data.position(0);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
    data.position(width * height);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
        GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, data.slice());

    // Turns the sensor's picture upright on the display, and mirrors it when asked.
    Matrix.setIdentityM(transform, 0);
    Matrix.translateM(transform, 0, 0.5f, 0.5f, 0f);
    Matrix.rotateM(transform, 0, -(current.sensorOrientation - displayDegrees()), 0f, 0f, 1f);
    Matrix.scaleM(transform, 0, current.mirrored ? -1f : 1f, -1f, 1f);
    Matrix.translateM(transform, 0, -0.5f, -0.5f, 0f);

    GLES20.glUseProgram(program);
    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLuma"), 0);
    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uChroma"), 1);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, transform, 0);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uDim"), overlayEnabled ? 0.5f : 1f);
    PreviewRenderer.drawQuad(program);
  }

  private int displayDegrees() {
    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      default:
        return 0;
    }
  }

  @Override
  public void release() {
    GLES20.glDeleteTextures(2, textures, 0);
    GLES20.glDeleteProgram(program);
  }
}
