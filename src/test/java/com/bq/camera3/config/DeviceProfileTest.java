/*
 * Checks how DeviceUtils.getDeviceProfile chooses a DeviceConfig from Build.DEVICE, which
 * ShadowBuild sets per test. The plain Application in @Config keeps the app's own application
 * class from starting, so only the profile lookup runs. Because the chosen profile is cached in a
 * static field, a @Before step clears it by reflection, so each test makes a fresh choice.
 */
package com.bq.camera3.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bq.camera3.util.DeviceUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * DeviceUtils picks the device profile from Build.DEVICE: a known name gets its preset, an unknown
 * one the basic device, whose sub-configurations are all present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceProfileTest {

  /**
   * Sets the private static cachedDeviceProfile back to null; without this, whichever test ran
   * first would fix the profile for the one after it.
   */
  @Before
  public void forgetCachedProfile() throws Exception {
    // The profile is cached once per process; each test picks it again.
    Field cached = DeviceUtils.class.getDeclaredField("cachedDeviceProfile");
    cached.setAccessible(true);
    cached.set(null, null);
  }

  @Test
  public void knownDeviceGetsItsPreset() {
    // A name the lookup knows; the profile that comes back is one of DeviceConfig's shared
    // presets.
    ShadowBuild.setDevice("bardock-pro");
    DeviceConfig profile = DeviceUtils.getDeviceProfile();

    // assertSame checks that the preset instance itself is returned, not a copy with equal fields.
    assertSame(DeviceConfig.bardockPremium, profile);
    assertEquals(100, profile.cache.maxEntries);
    assertTrue(profile.slowMotion.supports480p);
    assertTrue(profile.lens.supportsRearSingleCameraBokeh());
    // Unlike the basic device, this preset has a region selector provider, and it yields a
    // non-null object.
    assertNotNull(profile.regionSelectorProvider.get());
  }

  @Test
  public void unknownDeviceGetsBasicDevice() {
    // Any name the lookup does not know falls back to the basic device.
    ShadowBuild.setDevice("some-unknown-phone");
    DeviceConfig profile = DeviceUtils.getDeviceProfile();

    assertSame(DeviceConfig.basicDevice, profile);
    // The basic device's cache is smaller: 20 entries against the preset's 100.
    assertEquals(20, profile.cache.maxEntries);
    assertFalse(profile.slowMotion.available);
    assertFalse(profile.lens.getDualCamera());
    // The sub-configurations are all non-null, so callers can read them without null checks;
    // regionSelectorProvider alone is null here.
    assertNotNull(profile.sensor);
    assertNotNull(profile.preview);
    assertNotNull(profile.imageFormats);
    assertNull(profile.regionSelectorProvider);
  }
}
