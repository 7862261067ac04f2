package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records raw 16-bit stereo PCM to a hidden file, for pairing with a fast-motion video track.
 */
public class AudioRecorder {

    private AudioRecord audioRecord = null;
    private String audioFilePath;

    /**
     * Prepare recorder for starting.
     *
     * @param outputFile Folder in which the audio record file is created
     * @param speed      Capture speed, divides the sample rate
     */
    public void prepare(File outputFile, int speed) {
        final long now = System.currentTimeMillis();
        audioFilePath = outputFile + "/.audio" + now;
        // The sample rate divided by speed slows capture to match the sped-up video. For example,
        // a speed of 4 gives 11025 Hz. The integer division truncates, and a speed of 0 throws.
        audioRecord = new AudioRecord(
            MediaRecorder.AudioSource.CAMCORDER, 44100 / speed, AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.ENCODING_PCM_16BIT, 2048);
        Timber.v("AudioRecorder created");
    }

    /**
     * Start audio recording and file writing.
     */
    public void start() {
        // Does nothing if prepare was not called or stop already ran.
        if (audioRecord == null) {
            return;
        }
        audioRecord.startRecording();
        Timber.v("AudioRecorder started");

        // The write loop runs on an io thread and ends by itself once stop changes the recording
        // state.
        Completable.fromAction(this::writeAudioInBackground)
            .subscribeOn(Schedulers.io())
            .subscribe(AudioRecorder::noOp, AudioRecorder::logError);
    }

    /**
     * Write recorder data to generated {@link File}.
     */
    private void writeAudioInBackground() {
        writeAudioToFile();
    }

    private static void logError(Throwable error) {
        Timber.e(error.getMessage());
    }

    /**
     * Stops the audio recording.
     */
    public void stop() {
        if (audioRecord == null) {
            return;
        }
        // After release, audioRecord is set to null, so the writer loop's isRecording check turns
        // false and the loop exits.
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        Timber.v("AudioRecorder stopped");
    }

    /**
     * Return recording state.
     *
     * @return True if is recording
     */
    public boolean isRecording() {
        return audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Return generated file with audio record.
     *
     * @return Generated file with audio record.
     */
    public File getAudioFilePath() {
        // This throws if prepare was never called, because the path is still null.
        return new File(audioFilePath);
    }

    /**
     * Takes the data received from the recorder and stores it in the specified path file.
     */
    private void writeAudioToFile() {
        final short[] buffer = new short[1024 * 1];

        try (FileOutputStream outputStream = new FileOutputStream(audioFilePath)) {
            Timber.v("Writing data to file %s", audioFilePath);

            // The full buffer is written on each pass even if read returned fewer samples. The
            // array is zeroed after conversion, so any unread tail is written as silence.
            while (isRecording()) {
                audioRecord.read(buffer, 0, buffer.length);
                outputStream.write(toByteArray(buffer), 0, buffer.length * 2);
            }
        } catch (IOException ex) {
            Timber.e(ex.getMessage());
        }
    }

    /**
     * Returns a little-endian byte array version of the given array and clears the given array.
     *
     * @param array The given array
     * @return A new array with each position filled with the byte array version of the input array positions
     */
    private byte[] toByteArray(short[] array) {
        final byte[] bytes = new byte[array.length * 2];

        for (int i = 0; i < array.length; i++) {
            bytes[i * 2] = (byte) (array[i] & 0x00FF);
            // The arithmetic shift takes the high byte, giving little-endian order: sample 0x1234
            // becomes the bytes 0x34, 0x12.
            bytes[i * 2 + 1] = (byte) (array[i] >> 8);
            array[i] = 0;
        }
        return bytes;
    }

    private static void noOp(){

    }

}
