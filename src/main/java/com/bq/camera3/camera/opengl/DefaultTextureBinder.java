/*
 * Samples the camera's external OES texture through its transform matrix and fills the preview
 * quad, halving the brightness while an overlay is shown. The program is built in onSurfaceCreated
 * and deleted in release, both on the GL thread. draw latches the newest camera frame before
 * drawing it.
 */
package com.bq.camera3.camera.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Draws the camera's own texture as it comes.
 */
public class DefaultTextureBinder implements PreviewRenderer.TextureBinder {

  private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
      + "precision mediump float;\n"
      + "uniform samplerExternalOES uTexture;\n"
      + "uniform float uDim;\n"
      + "varying vec2 vTexCoord;\n"
      + "void main() {\n"
      + "  gl_FragColor = vec4(texture2D(uTexture, vTexCoord).rgb * uDim, 1.0);\n"
      + "}\n";

  private final float[] transform = new float[16];
  private int program;

  @Override
  public void onSurfaceCreated() {
    // The vertex shader comes from PreviewRenderer and must supply uTexMatrix and vTexCoord, which
    // draw and this fragment shader rely on.
    program = PreviewRenderer.createProgram(PreviewRenderer.VERTEX, FRAGMENT);
  }

  @Override
  public void draw(SurfaceTexture cameraTexture, int cameraTextureId, boolean overlayEnabled) {
    // Must run with the GL context current, and before getTransformMatrix, so the matrix matches
    // the frame just latched.
    cameraTexture.updateTexImage();
    cameraTexture.getTransformMatrix(transform);
    GLES20.glUseProgram(program);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureId);
    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, transform, 0);
    // 0.5 halves each colour channel while alpha stays 1.
    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uDim"), overlayEnabled ? 0.5f : 1f);
    PreviewRenderer.drawQuad(program);
  }

  @Override
  public void release() {
    GLES20.glDeleteProgram(program);
  }
}
