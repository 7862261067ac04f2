package com.bq.camera3.camera.storage

import java.io.IOException

/**
 * Writes a photo to storage.
 */
internal interface StorageWriter {

    /**
     * Writes a photo to storage.
     *
     * @param photoData photo data to write.
     * @param mediaStoreData media store data used for the write.
     */
    @Throws(IOException::class) fun writeInternal(photoData: PhotoData, mediaStoreData: MediaStoreData): Boolean

    /**
     * Fallback variant of [write].
     */
    @Throws(IOException::class)
    fun writeSdCard(photoData: PhotoData, mediaStoreData: MediaStoreData): Boolean
}
