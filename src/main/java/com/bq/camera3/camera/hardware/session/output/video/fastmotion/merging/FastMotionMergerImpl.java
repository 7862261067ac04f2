/*
 * Combines a recorded video file and a raw PCM audio file into one MP4 placed beside the video,
 * off the calling thread. merge starts the work and hands back a state marked PROCESSING.
 * mergeTracks reads the video track's format, encodes the whole audio to AAC in memory through
 * encodeAudio, adds both tracks to a MediaMuxer, then copies the video samples with copySamples
 * and writes the buffered audio samples. On success the two inputs are deleted and the finished
 * file is dispatched; any thrown error dispatches a failed end instead.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.video.VideoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionMerger;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionMergingEndedAction;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerState;
import com.bq.camera3.flux.Dispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Muxes the fast motion video track and the audio recorded beside it into one MP4.
 *
 * The merge runs on the io scheduler, so merge() returns a PROCESSING state at once. When it ends,
 * FastMotionMergingEndedAction reports the outcome and, on success, VideoAvailableAction hands the
 * merged file on to be saved. The audio file is AudioRecorder's raw PCM (16-bit stereo, little-endian),
 * taken at 44100 Hz divided by the speed: encoded to AAC at 44100 Hz it plays as many times faster
 * as the video does. It is cut where the sped-up video ends.
 */
public class FastMotionMergerImpl implements FastMotionMerger {

    /**
     * Every video sample is read whole into one reused buffer of this size, so it must hold the
     * largest single sample.
     */
    private static final int SAMPLE_BUFFER_SIZE = 1024 * 1024;
    /**
     * Also the rate used to turn bytes read into timestamps in encodeAudio, together with the 2
     * bytes per sample and the channel count below.
     */
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNELS = 2;

    private final Dispatcher dispatcher;

    public FastMotionMergerImpl(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public MediaMergerState merge(MediaMergerState previousMediaState,
                                  File videoFile, File audioFile, VideoConfig videoConfig) {
        // Builds the returned state from the previous one with only the status changed; the real
        // outcome arrives later as dispatched actions, not through this return value.
        MediaMergerState newState = new MediaMergerState(previousMediaState);
        newState.status = MediaMergerState.MergingStatus.PROCESSING;
        // Any exception from mergeTracks, IOException included, reaches the error consumer. The
        // success consumer is empty because mergeTracks dispatches its own success actions.
        Completable.fromAction(() -> mergeTracks(videoFile, audioFile, videoConfig))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> {
                    Timber.e(error, "Fast motion merging failed");
                    dispatcher.dispatchOnUi(new FastMotionMergingEndedAction(false));
                });
        return newState;
    }

    private void mergeTracks(File videoFile, File audioFile, VideoConfig videoConfig) throws IOException {
        // Example: clip.mp4 gives merged_clip.mp4 in the same directory.
        File mergedFile = new File(videoFile.getParentFile(), "merged_" + videoFile.getName());
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaFormat videoFormat;
        long videoEndUs;
        try {
            videoExtractor.setDataSource(videoFile.getPath());
            int videoTrack = selectTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("No video track in " + videoFile);
            }
            videoFormat = videoExtractor.getTrackFormat(videoTrack);
            // With no declared duration the audio is not cut at all, since no timestamp exceeds
            // Long.MAX_VALUE.
            long videoDurationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? videoFormat.getLong(MediaFormat.KEY_DURATION) : Long.MAX_VALUE;
            List<MediaCodec.BufferInfo> audioInfos = new ArrayList<>();
            ByteArrayOutputStream audioData = new ByteArrayOutputStream();
            // Audio is encoded completely before the muxer exists. Its track format only comes
            // from the encoder, and the muxer takes tracks only before start().
            MediaFormat audioFormat = encodeAudio(audioFile, videoDurationUs, audioInfos, audioData);

            muxer = new MediaMuxer(mergedFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Carries the recorded rotation over, so the merged file plays in the same orientation
            // as the source.
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            int muxedVideoTrack = muxer.addTrack(videoFormat);
            // If the encoder never reported a format, the merged file gets video only, and the
            // loop's muxedAudioTrack check skips the buffered audio.
            int muxedAudioTrack = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
            muxer.start();
            // Long.MAX_VALUE copies every video sample. The returned last timestamp is passed on
            // in milliseconds, after dividing by 1000.
            videoEndUs = copySamples(videoExtractor, muxer, muxedVideoTrack, Long.MAX_VALUE);
            ByteBuffer audio = ByteBuffer.wrap(audioData.toByteArray());
            for (int i = 0; muxedAudioTrack >= 0 && i < audioInfos.size(); i++) {
                MediaCodec.BufferInfo info = audioInfos.get(i);
                // Each kept info holds its sample's offset into the joined bytes. The limit is set
                // before the position so the new position is never checked against an older,
                // smaller limit.
                audio.limit(info.offset + info.size).position(info.offset);
                muxer.writeSampleData(muxedAudioTrack, audio, info);
            }
            muxer.stop();
        } finally {
            // Both are released even when a step throws. In that case the input files are kept,
            // because deletion comes only after this block.
            videoExtractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }

        // The two recordings are only temporary; the merged file replaces them.
        if (!videoFile.delete() || !audioFile.delete()) {
            // Reached when either delete fails. Because || short-circuits, a failed video delete
            // means the audio delete was never attempted.
            Timber.w("Fast motion temporary files not fully deleted");
        }

        // The size comes from the source video's track format, not from the merged file.
        Size size = new Size(videoFormat.getInteger(MediaFormat.KEY_WIDTH),
                videoFormat.getInteger(MediaFormat.KEY_HEIGHT));
        // The ending action goes out before the file action, so listeners see merging end first.
        dispatcher.dispatchOnUi(new FastMotionMergingEndedAction(true));
        dispatcher.dispatchOnUi(new VideoAvailableAction(mergedFile, null, size, videoEndUs / 1000, videoConfig));
    }

    /**
     * Encodes the raw PCM up to endUs to AAC at 44100 Hz; the encoded samples are kept in data with
     * their infos, as the muxer takes tracks only before it starts. Returns the encoder's output
     * format, or null if it gave none.
     */
    private static MediaFormat encodeAudio(File pcmFile, long endUs, List<MediaCodec.BufferInfo> infos,
                                           ByteArrayOutputStream data) throws IOException {
        // Input and output are both declared at 44100 Hz stereo, AAC LC at 128 kbit/s.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AUDIO_SAMPLE_RATE, AUDIO_CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat outputFormat = null;
        try (FileInputStream in = new FileInputStream(pcmFile)) {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long readBytes = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                // Once end of stream has been queued, no more input is requested, but output keeps
                // being drained until the encoder echoes the end flag.
                int inputIndex = inputDone ? -1 : encoder.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = encoder.getInputBuffer(inputIndex);
                    buffer.clear();
                    // Trims the chunk to whole 4-byte frames (2 bytes × 2 channels). For example,
                    // a 4098-byte buffer reads at most 4096 bytes.
                    byte[] chunk = new byte[buffer.remaining() - buffer.remaining() % (2 * AUDIO_CHANNELS)];
                    // Time from bytes consumed so far. For example, 176400 bytes are 44100 frames,
                    // which gives 1000000 µs.
                    long timeUs = readBytes / (2 * AUDIO_CHANNELS) * 1000000L / AUDIO_SAMPLE_RATE;
                    // Once the next chunk would start past endUs, reading stops and end of stream
                    // is queued, so the audio ends within one chunk of that time.
                    int read = timeUs > endUs ? -1 : in.read(chunk);
                    // Covers end of file (-1) and an empty read as well as the cut.
                    if (read <= 0) {
                        encoder.queueInputBuffer(inputIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        buffer.put(chunk, 0, read);
                        encoder.queueInputBuffer(inputIndex, 0, read, timeUs, 0);
                        readBytes += read;
                    }
                }
                int outputIndex = encoder.dequeueOutputBuffer(info, 10000);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // This format is the one the muxer's audio track is created with.
                    outputFormat = encoder.getOutputFormat();
                } else if (outputIndex >= 0) {
                    // Codec config buffers are left out because that data travels in the output
                    // format. Empty buffers, such as a bare end-of-stream one, are skipped too.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer buffer = encoder.getOutputBuffer(outputIndex);
                        byte[] sample = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(sample);
                        MediaCodec.BufferInfo kept = new MediaCodec.BufferInfo();
                        // The kept info points at where this sample starts inside data, since the
                        // encoder's buffer is handed back below.
                        kept.set(data.size(), info.size, info.presentationTimeUs, info.flags);
                        data.write(sample);
                        infos.add(kept);
                    }
                    // Checked even on an empty or skipped buffer, so a bare end-of-stream buffer
                    // still ends the loop.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(outputIndex, false);
                }
            }
            encoder.stop();
        } finally {
            encoder.release();
        }
        return outputFormat;
    }

    /**
     * Selects and returns the first track whose MIME type starts with the prefix, or -1 if none
     * does. Selecting it is what makes the extractor read that track's samples.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the selected track's samples up to endUs and returns the last sample time written.
     */
    private static long copySamples(MediaExtractor extractor, MediaMuxer muxer, int muxerTrack, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(SAMPLE_BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long lastUs = 0;
        while (true) {
            // Reset on every pass because the same info and buffer are reused for every sample.
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            // Stops at end of data (negative size) or at the first sample past endUs; with
            // Long.MAX_VALUE, only the end of data stops it.
            if (info.size < 0 || extractor.getSampleTime() > endUs) {
                break;
            }
            info.presentationTimeUs = extractor.getSampleTime();
            // Only the sync flag is carried over, as the muxer's key-frame flag.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(muxerTrack, buffer, info);
            lastUs = info.presentationTimeUs;
            extractor.advance();
        }
        // Stays 0 when no sample was written.
        return lastUs;
    }
}
