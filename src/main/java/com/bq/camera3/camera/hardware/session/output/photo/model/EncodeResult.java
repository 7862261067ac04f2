/*
 * Pairs an encoded memory block with an error from the same encode attempt; either may be null.
 * Equality and hash code compare both fields through Objects.equals and Objects.hash, so results
 * with equal blocks and errors are interchangeable as map keys.
 */
package com.bq.camera3.camera.hardware.session.output.photo.model;

import com.bq.ralrator.memory.MemoryBlock;

import java.util.Objects;

public class EncodeResult {

    private MemoryBlock image;
    private Throwable error;

    public EncodeResult(MemoryBlock image, Throwable error) {
        this.image = image;
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EncodeResult that = (EncodeResult) o;
        return Objects.equals(image, that.image) &&
                Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {

        return Objects.hash(image, error);
    }

    public MemoryBlock getImage() {
        return image;
    }

    public Throwable getError() {
        return error;
    }
}
