package com.bq.camera3.camera.storage;

/**
 * Type of media to be saved.
 */
public enum MediaType {
    /**
     * Constant order fixes ordinal() values; reordering changes any stored ordinals.
     */
    PHOTO,
    /**
     * The capture includes a video.
     */
    VIDEO,
    PANORAMA

}
