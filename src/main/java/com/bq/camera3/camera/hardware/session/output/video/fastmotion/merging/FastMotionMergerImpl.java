package com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging;

import android.media.MediaCodec;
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

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Muxes the fast motion video track and the audio recorded beside it into one MP4.
 *
 * The merge runs on the io scheduler, so merge() returns a PROCESSING state at once. When it ends,
 * FastMotionMergingEndedAction reports the outcome and, on success, VideoAvailableAction hands the
 * merged file on to be saved. The audio is cut where the sped-up video ends.
 */
public class FastMotionMergerImpl implements FastMotionMerger {

    private static final int SAMPLE_BUFFER_SIZE = 1024 * 1024;

    private final Dispatcher dispatcher;

    public FastMotionMergerImpl(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public MediaMergerState merge(MediaMergerState previousMediaState,
                                  File videoFile, File audioFile, VideoConfig videoConfig) {
        MediaMergerState newState = new MediaMergerState(previousMediaState);
        newState.status = MediaMergerState.MergingStatus.PROCESSING;
        Completable.fromAction(() -> mergeTracks(videoFile, audioFile, videoConfig))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> {
                    Timber.e(error, "Fast motion merging failed");
                    dispatcher.dispatchOnUi(new FastMotionMergingEndedAction(false));
                });
        return newState;
    }

    private void mergeTracks(File videoFile, File audioFile, VideoConfig videoConfig) throws IOException {
        File mergedFile = new File(videoFile.getParentFile(), "merged_" + videoFile.getName());
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaFormat videoFormat;
        long videoEndUs;
        try {
            videoExtractor.setDataSource(videoFile.getPath());
            audioExtractor.setDataSource(audioFile.getPath());
            int videoTrack = selectTrack(videoExtractor, "video/");
            int audioTrack = selectTrack(audioExtractor, "audio/");
            if (videoTrack < 0) {
                throw new IOException("No video track in " + videoFile);
            }
            videoFormat = videoExtractor.getTrackFormat(videoTrack);

            muxer = new MediaMuxer(mergedFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            int muxedVideoTrack = muxer.addTrack(videoFormat);
            int muxedAudioTrack = audioTrack >= 0 ? muxer.addTrack(audioExtractor.getTrackFormat(audioTrack)) : -1;
            muxer.start();
            videoEndUs = copySamples(videoExtractor, muxer, muxedVideoTrack, Long.MAX_VALUE);
            if (muxedAudioTrack >= 0) {
                copySamples(audioExtractor, muxer, muxedAudioTrack, videoEndUs);
            }
            muxer.stop();
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }

        // The two recordings are only temporary; the merged file replaces them.
        if (!videoFile.delete() || !audioFile.delete()) {
            Timber.w("Fast motion temporary files not fully deleted");
        }

        Size size = new Size(videoFormat.getInteger(MediaFormat.KEY_WIDTH),
                videoFormat.getInteger(MediaFormat.KEY_HEIGHT));
        dispatcher.dispatchOnUi(new FastMotionMergingEndedAction(true));
        dispatcher.dispatchOnUi(new VideoAvailableAction(mergedFile, null, size, videoEndUs / 1000, videoConfig));
    }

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
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0 || extractor.getSampleTime() > endUs) {
                break;
            }
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(muxerTrack, buffer, info);
            lastUs = info.presentationTimeUs;
            extractor.advance();
        }
        return lastUs;
    }
}
