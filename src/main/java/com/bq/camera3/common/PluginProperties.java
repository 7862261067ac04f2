/*
 * Holds a visibility flag, three integer levels and an enabled flag in final fields, and offers
 * five preset instances.
 */
package com.bq.camera3.common;

public final class PluginProperties {

  /**
   * The presets raise volume, zoom and quality together in steps of 25 from 0 to 100; only FULL is
   * enabled and none is visible.
   */
  public final static PluginProperties OFF = new PluginProperties(false, 0, 0, 0, false);
  public final static PluginProperties LOW = new PluginProperties(false, 25, 25, 25, false);
  public final static PluginProperties MEDIUM = new PluginProperties(false, 50, 50, 50, false);
  public final static PluginProperties HIGH = new PluginProperties(false, 75, 75, 75, false);
  public final static PluginProperties FULL = new PluginProperties(false, 100, 100, 100, true);

  public final boolean visible;
  public final int volume;
  public final int zoom;
  public final int quality;
  public final boolean enabled;

  /**
   * Package-private, so code outside com.bq.camera3.common can use only the presets.
   */
  PluginProperties(boolean visible, int volume, int zoom, int quality, boolean enabled) {
    this.visible = visible;
    this.volume = volume;
    this.zoom = zoom;
    this.quality = quality;
    this.enabled = enabled;
  }
}
