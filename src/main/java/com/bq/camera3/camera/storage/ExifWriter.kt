/*
 * Writes capture metadata into an already-created photo file as Exif tags, through one of two
 * entry points: writeInternal opens the file by path with the support-library ExifInterface, while
 * writeSdCard opens a read-write descriptor from the content resolver and uses the framework
 * ExifInterface. Both follow the same order: open, optionally write make, model and timestamps,
 * add location, add exposure and lens values, add a user-comment label, then save. One lazily
 * built date formatter is shared by both paths and by the GPS date/time split. The SD path writes
 * GPS tags through the private helpers rather than setGpsInfo.
 */
package com.bq.camera3.camera.storage

import android.location.Location
import android.media.ExifInterface
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Rational
import com.bq.camera3.camera.app.App
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat
import com.bq.camera3.util.CaptureResultHelper
import timber.log.Timber
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import android.support.media.ExifInterface as SupportExifInterface

/**
 * Exif writer.
 * Writes the capture metadata as Exif tags, through the file path for the internal storage
 * and through the content uri for the SD card.
 */

class ExifWriter : StorageWriter {
    /**
     * The pattern follows the Exif date-time layout, with a single space between the date and time
     * parts; writeLocation relies on that space to split the string.
     */
    private val timeStampFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
    }

    /**
     * Returns false only when the file cannot be opened as Exif; an IOException from
     * saveAttributes propagates to the caller.
     */
    @Throws(IOException::class)
    override fun writeInternal(photoStorageInfo: PhotoData, photoCreatedInfo: MediaStoreData): Boolean {
        val filePath = photoCreatedInfo.path
        val start = System.currentTimeMillis()
        val exif = try {
            SupportExifInterface(filePath)
        } catch (e: IOException) {
            Timber.d(e, "[ExifHelper] Invalid exif format")
            return false
        }
        // Make, model and the three date-time tags are written only for non-JPEG output or
        // mirrored captures; a non-mirrored JPEG gets none of them from here.
        if (photoStorageInfo.outputFormat != OutputFormat.JPEG || photoStorageInfo.captureInfo.mirror) {
            exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)

            val timestamp = photoStorageInfo.captureInfo.generationTimestamp
            // This is the millisecond remainder of the epoch timestamp, so 1500000123456 gives 456
            // for the sub-second tag.
            val subSecs = timestamp % 1000
            // Date/time related tags
            exif.setAttribute(ExifInterface.TAG_DATETIME, timeStampFormatter.format(Date(timestamp)))
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, timeStampFormatter.format(Date(timestamp)))
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, timeStampFormatter.format(Date(timestamp)))
            exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME, subSecs.toString())
        }

        // Location/timestamp related tags
        photoStorageInfo.captureInfo.location?.let {
            // Location tags here come from the support library's setGpsInfo, while the SD card
            // path builds them itself in writeLocation.
            exif.setGpsInfo(it)
        }

        // Misc capture information
        if (photoStorageInfo.captureResult != null || photoStorageInfo.outputFormat != OutputFormat.PANORAMA) {
            photoStorageInfo.captureResult!!.also {
                exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, CaptureResultHelper.getExposureTime(it).toString())
                // ISO, aperture, f-number, white balance, flash and focal length are added only
                // for YUV output or mirrored captures; other formats get just the exposure time.
                if (photoStorageInfo.outputFormat == OutputFormat.YUV || photoStorageInfo.captureInfo.mirror) {
                    exif.setAttribute(SupportExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, CaptureResultHelper.getIso(it).toString())
                    exif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, CaptureResultHelper.getAperture(it).toString())
                    exif.setAttribute(ExifInterface.TAG_F_NUMBER, CaptureResultHelper.getApertureValue(it).toString())
                    exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, CaptureResultHelper.getAwbMode(it).toString())
                    exif.setAttribute(ExifInterface.TAG_FLASH, CaptureResultHelper.isFlashFired(it).toString())
                    exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, CaptureResultHelper.getFocalLength(it).toString())
                }
            }
        }

        // The label is stored only when a capture type is set and it is neither SNAPSHOT nor
        // BURST.
        if (photoStorageInfo.captureInfo.photoCaptureType != null && photoStorageInfo.captureInfo.photoCaptureType != CaptureType.SNAPSHOT
                && photoStorageInfo.captureInfo.photoCaptureType != CaptureType.BURST) {
            val label = StorageNameFormatter(photoStorageInfo, App.getInstance()).describe()
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, label)
        }
        // Rewrites the file with all the attributes set above; nothing reaches disk before this
        // call.
        exif.saveAttributes()
        Timber.d("[ExifHelper] Exif wrote internal storage in ${System.currentTimeMillis() - start}ms")
        return true
    }

    @Throws(IOException::class)
    override fun writeSdCard(photoStorageInfo: PhotoData, photoCreatedInfo: MediaStoreData): Boolean {
        // Applies the same tag rules as writeInternal, but writes through a content uri and a file
        // descriptor that has to be closed on every exit path.
        val uri = photoCreatedInfo.uri
        val start = System.currentTimeMillis()
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        val exif = try {
            // The descriptor is opened in "rw" mode because saveAttributes writes back through
            // this same descriptor.
            parcelFileDescriptor = App.getInstance().applicationContext.contentResolver.openFileDescriptor(uri, "rw")
            ExifInterface(parcelFileDescriptor!!.fileDescriptor)
        } catch (e: IOException) {
            // The descriptor is closed here because the finally block below is never reached on
            // this early return.
            parcelFileDescriptor?.close()
            Timber.d(e, "[ExifHelper] Invalid exif format")
            return false
        }
        if (photoStorageInfo.outputFormat != OutputFormat.JPEG || photoStorageInfo.captureInfo.mirror) {
            exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)

            val timestamp = photoStorageInfo.captureInfo.generationTimestamp
            val subSecs = timestamp % 1000
            // Date/time related tags
            exif.setAttribute(ExifInterface.TAG_DATETIME, timeStampFormatter.format(Date(timestamp)))
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, timeStampFormatter.format(Date(timestamp)))
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, timeStampFormatter.format(Date(timestamp)))
            exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME, subSecs.toString())
        }

        // Location/timestamp related tags
        photoStorageInfo.captureInfo.location?.let {
            // writeLocation throws IllegalArgumentException for out-of-range or NaN coordinates,
            // and that exception propagates out of writeSdCard before anything is saved.
            writeLocation(exif, it)
        }


        // Misc capture information
        if (photoStorageInfo.captureResult != null || photoStorageInfo.outputFormat != OutputFormat.PANORAMA) {
            photoStorageInfo.captureResult!!.also {
                exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, CaptureResultHelper.getExposureTime(it).toString())
                if (photoStorageInfo.outputFormat == OutputFormat.YUV || photoStorageInfo.captureInfo.mirror) {
                    // This is the same ISO value as on the internal path, stored under the ISO
                    // speed ratings tag instead of the photographic sensitivity tag.
                    exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, CaptureResultHelper.getIso(it).toString())
                    exif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, CaptureResultHelper.getAperture(it).toString())
                    exif.setAttribute(ExifInterface.TAG_F_NUMBER, CaptureResultHelper.getApertureValue(it).toString())
                    exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, CaptureResultHelper.getAwbMode(it).toString())
                    exif.setAttribute(ExifInterface.TAG_FLASH, CaptureResultHelper.isFlashFired(it).toString())
                    exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, CaptureResultHelper.getFocalLength(it).toString())
                }
            }
        }

        if (photoStorageInfo.captureInfo.photoCaptureType != null && photoStorageInfo.captureInfo.photoCaptureType != CaptureType.SNAPSHOT
                && photoStorageInfo.captureInfo.photoCaptureType != CaptureType.BURST) {
            val label = StorageNameFormatter(photoStorageInfo, App.getInstance()).describe()
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, label)
        }
        // The finally block closes the descriptor whether saving succeeds or throws.
        try {
            exif.saveAttributes()
        } finally {
            parcelFileDescriptor?.close()
        }
        Timber.d("[ExifHelper] Exif wrote on SD in ${System.currentTimeMillis() - start}ms")
        return true
    }

    /**
     * Writes the processing method, coordinates, altitude, speed in km/h, and GPS date and time,
     * in that order.
     */
    private fun writeLocation(exif: ExifInterface, location: Location) {
        exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, location.provider)

        // Latitude & longitude
        writeLatLong(exif, location.latitude, location.longitude)

        // Altitude writing
        writeAltitude(exif, location.altitude)

        // Speed writing
        exif.setAttribute(ExifInterface.TAG_GPS_SPEED_REF, "K")
        // android's speed value is measured in m/s so we transform it to km/h
        val second = TimeUnit.HOURS.toSeconds(1)
        // Converts m/s to km/h by multiplying by 3600 seconds and dividing by 1000, so 10 m/s
        // becomes 36 km/h.
        val speed: Float = ((location.speed * second) / 1000)
        // Scaling by 10000 and truncating to Int keeps four decimal places, so 36.0 km/h becomes
        // Rational(360000, 10000).
        exif.setAttribute(ExifInterface.TAG_GPS_SPEED, Rational((speed * 10000).toInt(), 10000).toString())

        // Splitting a "yyyy:MM:dd HH:mm:ss" string on whitespace gives exactly two parts: the date
        // for the datestamp tag and the time for the timestamp tag.
        val dateTime = timeStampFormatter.format(Date(location.time)).split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, dateTime[0])
        exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, dateTime[1])
    }

    /**
     * Re-implementation of ExifInterface.setLatLong().
     */
    private fun writeLatLong(exif: ExifInterface, latitude: Double, longitude: Double) {
        // Latitudes outside [-90, 90], longitudes outside [-180, 180] and NaN values are rejected
        // with IllegalArgumentException before any GPS tag is set.
        if (latitude < -90.0 || latitude > 90.0 || java.lang.Double.isNaN(latitude)) {
            throw IllegalArgumentException("Latitude value " + latitude + " is not valid.")
        }
        if (longitude < -180.0 || longitude > 180.0 || java.lang.Double.isNaN(longitude)) {
            throw IllegalArgumentException("Longitude value " + longitude + " is not valid.")
        }

        // The sign goes into the reference tag and the magnitude into the value, so latitude -33.9
        // becomes "S" plus a formatted 33.9.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (latitude >= 0.0) "N" else "S")
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, CaptureResultHelper.formatGpsCoordinate(abs(latitude)))
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (longitude >= 0.0) "E" else "W")
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, CaptureResultHelper.formatGpsCoordinate(abs(longitude)))
    }

    private fun writeAltitude(exif: ExifInterface, altitude: Double) {
        // Reference "0" means at or above sea level and "1" means below, while the stored value is
        // the absolute altitude; for example, -12.5 m gives "1" and Rational(125000, 10000).
        val reference = if (altitude >= 0) "0" else "1"
        exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Rational((abs(altitude) * 10000).toInt(), 10000).toString())
        exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, reference)
    }
}
