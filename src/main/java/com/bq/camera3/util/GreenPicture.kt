package com.bq.camera3.util

import com.bq.ralrator.memory.MemoryBlock
import timber.log.Timber
import java.io.IOException
import kotlin.math.min

// Compares the bytes at the middle of the buffer with the windows that follow them;
// too many identical windows mean a corrupt (green) picture.
fun checkGreenPicture(mb: MemoryBlock, threshold: Int = 10) {
    if (!DeviceUtils.getDeviceProfile().greenPictureCheck) {
        return
    }

    // Duplicate shares the bytes but keeps its own position, so moving it leaves the caller's
    // buffer position untouched.
    val mbByteBuffer = mb.usableBuffer.duplicate()
    val mbHalfPosition = (mbByteBuffer.limit() - 1) / 2

    // With threshold 10 this reads 100 bytes starting 10 past the middle; a buffer shorter than
    // that makes get throw.
    val ba = ByteArray(min(mb.capacity, threshold * 10))
    mbByteBuffer.position(mbHalfPosition + threshold)
    mbByteBuffer.get(ba)

    val hatCandidate = ba.asList()

    val ha = ByteArray(min(mb.capacity, threshold))
    mbByteBuffer.position(mbHalfPosition)
    mbByteBuffer.get(ha)
    val floatingHat = ha.asList()

    // Every threshold-long slice of the candidate bytes that equals the middle bytes counts as one
    // repeat.
    val hats = hatCandidate.windowed(threshold).filter {
        it == floatingHat
    }

    // More than five repeats are taken as a corrupt frame and reported by throwing, not by a
    // return value.
    if (hats.size > 5) {
        Timber.e("Green picture detected and dropped!")
        @Suppress("ThrowableNotThrown")
        throw IOException("Green Picture")
    }
}
