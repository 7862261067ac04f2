package com.bq.camera3.camera.hardware.session.output.photo.microvideo;

import android.media.Image;
import android.util.Size;

import java.util.List;

/**
 * Contract for a session that encodes camera frames into a short video and attaches it to the
 * photo taken at the same timestamp.
 */
public interface MicrovideoSession {

    /**
     * Updates the session's target with name passed and the timestamp will be used to check if the
     * name to apply is related with it.
     *
     * @param target The name of the latest photo.
     * @param timestamp The timestamp of the latest target.
     */
    void appendTarget(String target, Long timestamp);

    /**
     * Start the session.
     * @param timestampLong Base timestamp to name the microvideo file.
     */
    void start(long timestampLong);

    /**
     * Add a frame to process.
     * @param image Image captured by the capture session.
     */
    void addFrame(Image image);

    /**
     * Prepare the encoder with the expected size.
     * @param size Size of the images to encode.
     */
    void prepare(Size size);

    /**
     * Check if encoder session is loading.
     * @return true if loading, false otherwise.
     */
    boolean isLoading();

    /**
     * Process a list of frames.
     * @param images List of image frames.
     */
    void processFrames(List<Image> images);

    /**
     * Check if encoder session is disabled.
     * @return true if disabled, false otherwise.
     */
    boolean isDisabled();

    /**
     * Aborts the current session.
     */
    void abort();

    /**
     * Check if session is in progress.
     * @return true if in progress, false otherwise.
     */
    boolean isInProgress();
}
