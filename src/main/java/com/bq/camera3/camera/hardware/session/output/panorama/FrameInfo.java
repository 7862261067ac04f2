/*
 * Turns the trailing bytes of a frame buffer into a FrameInfo, reading each value as a big-endian
 * 32-bit integer. parseFooter reads the last 8 bytes as two ints, and parseExtendedFooter reads
 * the last 28 bytes as seven ints. Each then fills the private builder, which copies its fields
 * into a new FrameInfo. The numbered fields mean different things depending on which parser filled
 * them, so callers must know which parser produced the object. Fields that a parser does not set
 * stay at 0.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

class FrameInfo {

    /**
     * Holds the same array reference that was passed to the parser, not a copy.
     */
    public byte[] bytes;
    public int position;

    /**
     * The numbered counts carry no fixed meaning of their own; the parse method decides what each
     * one holds.
     */
    public int firstCount;
    public int secondCount;
    public int thirdCount;
    public int fourthCount;
    public int fifthCount;
    public int sixthCount;
    public int seventhCount;

    FrameInfo(FrameInfoBuilder frameBuilder) {
        this.bytes = frameBuilder.bytes;
        this.position = frameBuilder.position;
        this.firstCount = frameBuilder.firstCount;
        this.secondCount = frameBuilder.secondCount;
        this.thirdCount = frameBuilder.thirdCount;
        this.fourthCount = frameBuilder.fourthCount;
        this.fifthCount = frameBuilder.fifthCount;
        this.sixthCount = frameBuilder.sixthCount;
        this.seventhCount = frameBuilder.seventhCount;
    }

    /**
     * The array must be at least 8 bytes long, or the footer index is negative and an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    static FrameInfo parseFooter(byte[] frameBytes) {
        // The footer starts 8 bytes before the end; for a 100-byte array it covers indices 92 to
        // 99, and 92 is stored as position.
        int position = frameBytes.length - 8;
        // The low three bytes are masked with 0xFF so their sign bits do not spread into the upper
        // bits; for example, the bytes 00 00 01 FF give 256 + 255 = 511. The top byte is not
        // masked because the shift by 24 pushes any sign extension out of the int, so a first byte
        // of 0x80 or above gives a negative value.
        int width = (frameBytes[position] << 24) + ((frameBytes[position + 1] & 0xFF) << 16) + ((frameBytes[position + 2] & 0xFF) << 8)
                + (frameBytes[position + 3] & 0xFF);
        int height = (frameBytes[position + 4] << 24) + ((frameBytes[position + 5] & 0xFF) << 16) + ((frameBytes[position + 6] & 0xFF) << 8)
                + (frameBytes[position + 7] & 0xFF);
        // The value read as width goes into secondCount and height goes into thirdCount.
        return new FrameInfoBuilder(frameBytes).setPosition(position).setSecondCount(width).setThirdCount(height).build();
    }

    /**
     * The array needs at least 28 bytes; position is not set here and stays 0.
     */
    static FrameInfo parseExtendedFooter(byte[] frameBytes) {
        // The 28-byte tail holds seven 4-byte ints in fixed order; for a 100-byte array they start
        // at index 72.
        int position = frameBytes.length - 28;
        int offsetX = (frameBytes[position] << 24) + ((frameBytes[position + 1] & 0xFF) << 16) + ((frameBytes[position + 2] & 0xFF) << 8)
                + (frameBytes[position + 3] & 0xFF);
        int offsetY = (frameBytes[position + 4] << 24) + ((frameBytes[position + 5] & 0xFF) << 16) + ((frameBytes[position + 6] & 0xFF) << 8)
                + (frameBytes[position + 7] & 0xFF);
        int progress = (frameBytes[position + 8] << 24) + ((frameBytes[position + 9] & 0xFF) << 16) + ((frameBytes[position + 10] & 0xFF) << 8)
                + (frameBytes[position + 11] & 0xFF);
        int status = (frameBytes[position + 12] << 24) + ((frameBytes[position + 13] & 0xFF) << 16) + ((frameBytes[position + 14] & 0xFF) << 8)
                + (frameBytes[position + 15] & 0xFF);
        int direction = (frameBytes[position + 16] << 24) + ((frameBytes[position + 17] & 0xFF) << 16) + ((frameBytes[position + 18] & 0xFF) << 8)
                + (frameBytes[position + 19] & 0xFF);
        int engineStatus = (frameBytes[position + 20] << 24) + ((frameBytes[position + 21] & 0xFF) << 16) + ((frameBytes[position + 22] & 0xFF) << 8)
                + (frameBytes[position + 23] & 0xFF);
        int closeAfterFinishing = (frameBytes[position + 24] << 24) + ((frameBytes[position + 25] & 0xFF) << 16) + ((frameBytes[position + 26] & 0xFF) << 8)
                + (frameBytes[position + 27] & 0xFF);
        // The fields are mapped as follows: offsetX to sixthCount, offsetY to seventhCount,
        // progress to firstCount, status to secondCount, direction to thirdCount, engineStatus to
        // fourthCount and closeAfterFinishing to fifthCount.
        return new FrameInfoBuilder(frameBytes)
                .setSixthCount(offsetX)
                .setSeventhCount(offsetY)
                .setFirstCount(progress)
                .setSecondCount(status)
                .setThirdCount(direction)
                .setFourthCount(engineStatus)
                .setFifthCount(closeAfterFinishing)
                .build();
    }

    /**
     * Each setter returns the same builder so the calls can be chained, and build() can be called
     * at any point.
     */
    private static class FrameInfoBuilder {

        public byte[] bytes;
        public int position;
        public int firstCount;
        public int secondCount;
        public int thirdCount;
        public int fourthCount;
        public int fifthCount;
        public int sixthCount;
        public int seventhCount;

        FrameInfoBuilder(byte[] bytes) {
            this.bytes = bytes;
        }

        FrameInfoBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        FrameInfoBuilder setSecondCount(int secondCount) {
            this.secondCount = secondCount;
            return this;
        }

        FrameInfoBuilder setThirdCount(int thirdCount) {
            this.thirdCount = thirdCount;
            return this;
        }

        FrameInfoBuilder setFirstCount(int firstCount) {
            this.firstCount = firstCount;
            return this;
        }

        FrameInfoBuilder setFourthCount(int fourthCount) {
            this.fourthCount = fourthCount;
            return this;
        }

        FrameInfoBuilder setFifthCount(int fifthCount) {
            this.fifthCount = fifthCount;
            return this;
        }

        FrameInfoBuilder setSixthCount(int sixthCount) {
            this.sixthCount = sixthCount;
            return this;
        }

        FrameInfoBuilder setSeventhCount(int seventhCount) {
            this.seventhCount = seventhCount;
            return this;
        }

        FrameInfo build() {
            return new FrameInfo(this);
        }
    }
}
