/*
 * Resolves optional Camera2 capture-request keys reflectively, once, when the class loads. One key
 * is read from a static field of CaptureRequest, and three vendor-named keys are built from a name
 * and a value type. Each lookup logs and yields null when unsupported, so code using these keys
 * has to check them for null before setting them on a request.
 */
package com.bq.camera3.camera.hardware;

import android.hardware.camera2.CaptureRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import timber.log.Timber;

public class CaptureKeys {

    public static final CaptureRequest.Key<Integer> partialAutoEnableKey = createPartialAutoEnableKey();

    /**
     * Byte-typed vendor key; null when the Key(String, Class) constructor cannot be used.
     */
    public static CaptureRequest.Key<Byte> dualCamEnableKey = createDualCamEnableKey();

    public static CaptureRequest.Key<Byte> dualCamIsMainKey = createDualCamIsMainKey();

    public static CaptureRequest.Key<Integer> dualCamRelatedIdKey = createRelatedCameraIdKey();

    private static CaptureRequest.Key<Integer> createPartialAutoEnableKey() {
        return findKey("PARTIAL_AUTO_ENABLE");
    }

    private static CaptureRequest.Key<Byte> createDualCamEnableKey() {
        return createKey(Byte.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.enable");
    }

    private static CaptureRequest.Key<Byte> createDualCamIsMainKey() {
        return createKey(Byte.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.is_main");
    }

    private static CaptureRequest.Key<Integer> createRelatedCameraIdKey() {
        return createKey(Integer.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.related_camera_id");
    }

    // Reads a key declared as a static field of CaptureRequest; null when it does not exist
    private static <T> CaptureRequest.Key<T> findKey(String keyName) {
        try {
            // A missing field throws NoSuchFieldException, which the catch turns into null.
            Field f = CaptureRequest.class.getDeclaredField(keyName);
            //noinspection unchecked
            return (CaptureRequest.Key<T>) f.get(null);
        } catch (Exception e) {
            Timber.d("Key not supported: %s", keyName);
            return null;
        }
    }

    // Builds a vendor key reflectively through the Key(String, Class) constructor; null on failure
    private static <T> CaptureRequest.Key<T> createKey(Class<T> enableClass, String name) {
        try {
            // Class.forName on the key's own name yields the same class as
            // CaptureRequest.Key.class.
            Class<CaptureRequest.Key> keyClass = (Class<CaptureRequest.Key>) Class.forName(CaptureRequest.Key.class.getName());
            // A constructor that is missing or not public fails here and lands in the catch.
            Constructor<CaptureRequest.Key> constructor = keyClass.getConstructor(String.class, Class.class);
            //noinspection unchecked
            return constructor.newInstance(name, enableClass);
        } catch (Exception e) {
            Timber.d("Key not supported: %s", name);
            return null;
        }
    }
}
