/*
 * Tracks how many captures of each type are in flight and whether another one may start. Each type
 * has an AtomicInteger that callers raise with incrementCounter when a capture begins and lower
 * with decrementCounter when it ends. The availability checks compare those counts with limits
 * from the device profile, and isComplete reports when the counts are back to zero. Checking
 * availability and counting are separate calls, so a caller checks first and then increments. Some
 * atomic boolean flags are kept alongside as plain get/set holders.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import timber.log.Timber;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.util.DeviceUtils;

public class PipelineController {

    /**
     * One counter per capture type. They are atomic so increments and clamped decrements issued
     * from different threads are not lost, and the decrement helpers keep each counter from
     * dropping below zero.
     */
    private AtomicInteger jpegCounter = new AtomicInteger(0);
    private AtomicInteger yuvCounter = new AtomicInteger(0);
    private AtomicInteger dngCounter = new AtomicInteger(0);
    private AtomicInteger hdrCounter = new AtomicInteger(0);
    private AtomicInteger wdrCounter = new AtomicInteger(0);
    private AtomicInteger luckyShotCounter = new AtomicInteger(0);
    private AtomicInteger photosolidCounter = new AtomicInteger(0);
    private AtomicInteger bokehCounter = new AtomicInteger(0);
    private AtomicInteger beautyCounter = new AtomicInteger(0);

    /**
     * Fetched once in the constructor; every limit below is read through this reference.
     */
    private final DeviceConfig deviceConfig;
    /**
     * Flags with no logic attached; nothing in this class reads them to decide availability.
     */
    private final AtomicBoolean hdrSavedFlag = new AtomicBoolean(false);
    private final AtomicBoolean lowBatteryFlag = new AtomicBoolean(false);
    private final AtomicBoolean firstCaptureFlag = new AtomicBoolean(false);
    private final AtomicBoolean microvideoFlag = new AtomicBoolean(false);
    private final AtomicBoolean deferredFlag = new AtomicBoolean(false);
    private final AtomicBoolean flashFlag = new AtomicBoolean(false);

    public PipelineController() {
        deviceConfig = DeviceUtils.getDeviceProfile();
    }

    /**
     * With DNG on, the JPEG count must be below maxDngImages and the DNG count must also have
     * room. With DNG off, the limit is maxJpegImages minus 2. Example: maxJpegImages = 6 allows a
     * new JPEG at counts 0 to 3 and refuses at 4.
     */
    public boolean isJpegAvailable(boolean dngEnabled) {
        boolean isJpegAvailable = dngEnabled ?
                jpegCounter.get() < deviceConfig.capture.maxDngImages && isDngAvailable() : jpegCounter
                .get() < deviceConfig.capture.maxJpegImages - 2;
        Timber.d("[PipelineController] Jpeg pipeline is available : %b. Dng is enabled : %b",
                isJpegAvailable, dngEnabled);
        return isJpegAvailable;
    }

    /**
     * Uses the same non-DNG JPEG limit as isJpegAvailable but ignores DNG entirely, so burst
     * availability depends only on the JPEG count.
     */
    public boolean isBurstAvailable() {
        boolean isBurstAvailable = jpegCounter.get() < deviceConfig.capture.maxJpegImages - 2;
        Timber.d("[PipelineController] Burst pipeline is available : %b", isBurstAvailable);
        return isBurstAvailable;
    }

    /**
     * Shared by every DNG-aware check: with DNG on, a type needs room in both its own counter and
     * the DNG counter.
     */
    private boolean isDngAvailable() {
        return dngCounter.get() < deviceConfig.capture.maxDngImages;
    }

    /**
     * Without DNG, the HDR limit comes from the frame section of the profile (maxHdrImages) rather
     * than the capture section.
     */
    public boolean isHdrAvailable(boolean dngEnabled) {
        boolean isHdrAvailable = dngEnabled ?
                hdrCounter.get() < deviceConfig.capture.maxDngImages && isDngAvailable() : hdrCounter.get()
                < deviceConfig.frame.maxHdrImages;
        Timber.d("[PipelineController] Hdr pipeline is available : %b. Dng is enabled : %b",
                isHdrAvailable, dngEnabled);
        return isHdrAvailable;
    }

    /**
     * Without DNG, the WDR limit comes from the preview section (maxWdrImages).
     */
    public boolean isWdrAvailable(boolean dngEnabled) {
        boolean isWdrAvailable = dngEnabled ?
                wdrCounter.get() < deviceConfig.capture.maxDngImages && isDngAvailable() : wdrCounter.get()
                < deviceConfig.preview.maxWdrImages;
        Timber.d("[PipelineController] WDR pipeline is available : %b. Dng is enabled : %b",
                isWdrAvailable, dngEnabled);
        return isWdrAvailable;
    }

    /**
     * Three-way limit. DNG on takes precedence and uses maxDngImages. Otherwise a
     * photomatrix-solid capture may fill up to the sensor's maximum buffer count, and any other
     * capture up to its regular buffer count.
     */
    public boolean isPhotosolidAvailable(boolean isPhotomatrixSolid, boolean dngEnabled) {
        boolean isPhotoSolidAvailable = dngEnabled ?
                photosolidCounter.get()
                        < deviceConfig.capture.maxDngImages && isDngAvailable() :
                isPhotomatrixSolid ?
                        photosolidCounter.get() < deviceConfig.sensor.getMaxBufferCount() :
                        photosolidCounter.get() < deviceConfig.sensor.getBufferCount();
        Timber.d("[PipelineController] Photosolid pipeline is available : %b. Dng is enabled "
                        + ": %b",
                isPhotoSolidAvailable, dngEnabled);
        return isPhotoSolidAvailable;
    }

    /**
     * No DNG variant: only the bokeh count against the lens limit matters.
     */
    public boolean isBokehAvailable() {
        boolean isBokehAvailable = bokehCounter.get() < deviceConfig.lens.getMaxBokehImages();
        Timber.d("[PipelineController] Singlecam bokeh pipeline is available : %b",
                isBokehAvailable);
        return isBokehAvailable;
    }

    /**
     * Likewise DNG-independent, limited by capture.maxBeautyImages.
     */
    public boolean isBeautyAvailable() {
        boolean isBeautyAvailable = beautyCounter.get() < deviceConfig.capture.maxBeautyImages;
        Timber.d("[PipelineController] Beauty pipeline is available : %b", isBeautyAvailable);
        return isBeautyAvailable;
    }

    /**
     * Same three-way limit as isPhotosolidAvailable, applied to the lucky-shot count.
     */
    public boolean isLuckyShotAvailable(boolean isPhotomatrixSolid, boolean dngEnabled) {
        boolean isLuckyShotAvailable = dngEnabled ?
                luckyShotCounter.get() < deviceConfig.capture.maxDngImages && isDngAvailable() :
                isPhotomatrixSolid ?
                        luckyShotCounter.get() < deviceConfig.sensor.getMaxBufferCount() :
                        luckyShotCounter.get() < deviceConfig.sensor.getBufferCount();
        Timber.d("[PipelineController] Lucky shot pipeline is available : %b. Dng is enabled : " +
                        "%b",
                isLuckyShotAvailable, dngEnabled);
        return isLuckyShotAvailable;
    }

    /**
     * Raises the counter for the given type and returns its new value; for example, a JPEG count
     * of 2 becomes 3 and 3 is returned. A type with no case throws IllegalStateException before
     * any counter changes, so callers must pass only the types this switch lists.
     */
    public int incrementCounter(CaptureType photoCaptureType) {
        int updated;
        switch (photoCaptureType) {
            case JPEG:
                updated = jpegCounter.incrementAndGet();
                break;

            case YUV:
                updated = yuvCounter.incrementAndGet();
                break;

            case DNG:
                updated = dngCounter.incrementAndGet();
                break;

            case HDR:
                updated = hdrCounter.incrementAndGet();
                break;

            case WDR:
                updated = wdrCounter.incrementAndGet();
                break;

            case PHOTOSOLID:
                updated = photosolidCounter.incrementAndGet();
                break;

            case BOKEH_SINGLECAM:
                updated = bokehCounter.incrementAndGet();
                break;

            case BEAUTY:
                updated = beautyCounter.incrementAndGet();
                break;

            case LUCKY_SHOT:
                updated = luckyShotCounter.incrementAndGet();
                break;

            default:
                throw new IllegalStateException("Given photoCaptureType not supported");
        }
        Timber.d("[PipelineController] New %s capture, current number of captures %d",
                photoCaptureType.name(),
                updated);
        return updated;
    }

    /**
     * Lowers the matching counter and returns the result. A decrement at zero leaves the counter
     * at 0 and returns 0, so an unmatched or repeated finish never drives a count negative. An
     * unsupported type throws, as in incrementCounter.
     */
    public int decrementCounter(CaptureType photoCaptureType) {
        int updated;
        switch (photoCaptureType) {
            case JPEG:
                // updateAndGet may re-run the function when another thread changes the value
                // first; the helpers are pure, so a retry gives the same result.
                updated = jpegCounter.updateAndGet(PipelineController::decrementJpeg);
                break;

            case YUV:
                updated = yuvCounter.updateAndGet(PipelineController::decrementYuv);
                break;

            case DNG:
                updated = dngCounter.updateAndGet(PipelineController::decrementDng);
                break;

            case HDR:
                updated = hdrCounter.updateAndGet(PipelineController::decrementHdr);
                break;

            case WDR:
                updated = wdrCounter.updateAndGet(PipelineController::decrementWdr);
                break;

            case PHOTOSOLID:
                updated = photosolidCounter.updateAndGet(PipelineController::decrementPhotosolid);
                break;

            case BOKEH_SINGLECAM:
                updated = bokehCounter.updateAndGet(PipelineController::decrementBokeh);
                break;

            case BEAUTY:
                updated = beautyCounter.updateAndGet(PipelineController::decrementBeauty);
                break;

            case LUCKY_SHOT:
                updated = luckyShotCounter.updateAndGet(PipelineController::decrementLuckyShot);
                break;


            default:
                throw new IllegalStateException("Given photoCaptureType not supported");
        }
        Timber.d("[PipelineController] %s capture finished, current number of captures %d",
                photoCaptureType.name(), updated);
        return updated;
    }

    /**
     * Clamped decrement: 5 becomes 4 and 0 stays 0. The eight helpers below apply the identical
     * rule to their own counters.
     */
    private static int decrementJpeg(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementYuv(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementDng(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementHdr(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementWdr(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementPhotosolid(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementBokeh(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementBeauty(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    private static int decrementLuckyShot(int previous) {
        return previous > 0 ? previous - 1 : previous;
    }

    /**
     * True once every counted capture has finished: no capture of any type is counted, and DNG
     * captures are only waited for when DNG is enabled.
     */
    public boolean isComplete(boolean dngEnabled) {
        return jpegCounter.get() == 0 && yuvCounter.get() == 0 && hdrCounter.get() == 0
                && wdrCounter.get() == 0 && luckyShotCounter.get() == 0
                && photosolidCounter.get() == 0 && bokehCounter.get() == 0
                && beautyCounter.get() == 0 && (!dngEnabled || dngCounter.get() == 0);
    }

    /**
     * Snapshot reads of single counters; another thread may change the value right after it is
     * returned.
     */
    public int getHdrCount() {
        return hdrCounter.get();
    }

    public int getPhotosolidCount() {
        return photosolidCounter.get();
    }

    public int getBokehCount() {
        return bokehCounter.get();
    }

    public int getBeautyCount() {
        return beautyCounter.get();
    }

    public int getJpegCount() {
        return jpegCounter.get();
    }

    /**
     * The flag accessors below only store and read values; this class never consults any flag
     * itself.
     */
    public void setDeferred(boolean value) {
        deferredFlag.set(value);
    }

    public boolean isDeferred() {
        return deferredFlag.get();
    }

    public void setFlashFlag(boolean value) {
        flashFlag.set(value);
    }

    public boolean isFlashFlag() {
        return flashFlag.get();
    }

    public void setHdrSaved(boolean value) {
        hdrSavedFlag.set(value);
    }

    public boolean isHdrSaved() {
        return hdrSavedFlag.get();
    }

    public void setFirstCapture(boolean value) {
        firstCaptureFlag.set(value);
    }

    public boolean isFirstCapture() {
        return firstCaptureFlag.get();
    }
}
