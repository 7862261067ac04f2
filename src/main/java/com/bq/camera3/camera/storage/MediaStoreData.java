/*
 * Package-visible holder for one saved file's name, absolute path, content URI, capture timestamp
 * and byte size. openPhotoStream creates it, and indexPhoto later reads its fields to build the
 * Media Store row.
 */
package com.bq.camera3.camera.storage;

import android.net.Uri;

/**
 * Basic file information
 */
public class MediaStoreData {
    String name;
    String path;
    Uri uri;
    Long photoDate;
    int size;

    public MediaStoreData(String name, String path, Long photoDate, int size, Uri uri) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.photoDate = photoDate;
        this.size = size;
    }


    @Override
    public String toString() {
        return "PhotoCreatedInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", photoDate=" + photoDate +
                ", size=" + size +
                '}';
    }
}
