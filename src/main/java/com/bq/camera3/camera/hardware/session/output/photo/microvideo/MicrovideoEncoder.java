package com.bq.camera3.camera.hardware.session.output.photo.microvideo;

import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import timber.log.Timber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.util.Size;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Single;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.rotation.RotationState;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.SchedulerProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MicrovideoEncoder implements MicrovideoSession {

    private static final int INITIAL_TIMESTAMP    = 132;
    private PublishProcessor<String> targetSubject         = PublishProcessor.create();
    private PublishProcessor<Pair<String, Long>> appendSubject         = PublishProcessor.create();
    private PublishProcessor<Pair<Image, Integer>> resultSubject;
    private int frameCount = 0;
    private State state = State.IDLE;

    private boolean sessionActive = false;
    private PublishProcessor<Pair<Image, Integer>> frameSubject;

    private final Context context;
    private final Dispatcher dispatcher;
    private final SdStorageController storageWriter;

    private final StorageStore storageStore;
    private final SettingsStore settingsStore;

    private MediaMuxer muxer;
    private MediaFormat format;
    private MediaCodec codec;
    private final CameraStore cameraStore;
    private final RotationStore rotationStore;

    private int trackIndex;
    private MediaCodec.BufferInfo bufferInfo;

    private final SchedulerProvider scheduler;
    private Disposable disposable;

    MicrovideoEncoder(App app,
            Dispatcher dispatcher, StorageStore storageStore, CameraStore cameraStore,
            SdStorageController storageWriter, SettingsStore settingsStore,
            RotationStore rotationStore, SchedulerProvider scheduler) {
        context = app.getApplicationContext();
        this.dispatcher = dispatcher;
        this.storageStore = storageStore;
        this.cameraStore = cameraStore;
        this.storageWriter = storageWriter;
        this.settingsStore = settingsStore;
        this.rotationStore = rotationStore;
        this.scheduler = scheduler;
    }

    @Override
    public void prepare(Size size) {
        bufferInfo = new MediaCodec.BufferInfo();

        Timber.v("[MediaCodec] Preparing media codec at %s", size);
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.getWidth(), size.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 10_000_000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        frameCount = 0;
    }

    @Override
    public boolean isLoading() {
        return state == State.LOADING;
    }

    @Override
    public void processFrames(List<Image> frames) {
        state = State.LOADING;
        frames.forEach(this::addFrame);
        state = State.IN_PROGRESS;
    }

    @Override
    public boolean isDisabled() {
        return state == State.DISABLED;
    }

    @Override
    public void addFrame(Image image) {
        if (frameCount == 60 || !frameSubject.hasSubscribers()) {
            Timber.w("[MediaCodec] Max frames reached %d", frameCount);
            image.close();
            return;
        }
        frameSubject.onNext(new Pair<>(image, frameCount));
        frameCount++;
    }

    @Override
    public void start(long timestampLong) {
        if (isInProgress()) {
            Timber.w("[MediaCodec] Session already in progress.");
            return;
        }

        startImageProcessing(timestampLong);
        startPipeline(timestampLong);
        initCodec(timestampLong);

        if (codec != null) {
            codec.start();
            state = State.IN_PROGRESS;
            sessionActive = true;
        }
    }

    @Override
    public boolean isInProgress() {
        return state == State.IN_PROGRESS;
    }

    @Override
    public void abort() {
        Timber.w("[MediaCodec] Abort capture session");
        frameSubject.onComplete();
        resultSubject.onComplete();
        disposable.dispose();
        state = State.IDLE;
        sessionActive = false;
    }

    public enum State {
        IDLE,
        LOADING,
        IN_PROGRESS,
        DISABLED,
        PROCESSING
    }

    private void initCodec(long timestampLong) {
        Timber.v("[MediaCodec] initialize media codec");
        releaseResources();

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            final String filename = new File(Environment.getExternalStorageDirectory(), timestampLong+".mp4").toString();
            muxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        } catch (IOException e) {
            Timber.d(e, "[MediaCodec] Error configuring the MediaCodec encoder");
        }
    }

    @SuppressLint("CheckResult")
    private void startPipeline(long timestampLong) {
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

        // Waits for both the photo path and the finished video of this timestamp
        disposable = Single.zip(
                appendSubject
                        .filter((Predicate<Pair<String, Long>>) item -> item.second == timestampLong)
                        .map((Function<Pair<String, Long>, String>) item -> item.first)
                        .firstOrError(),
                targetSubject
                        .filter((Predicate<String>) item -> item.equals(String.valueOf(timestampLong)))
                        .firstOrError(),
                Pair::new)
                .timeout(5000L, TimeUnit.MILLISECONDS)
                .doFinally(this::resetState)
                .subscribe((item) -> Completable.fromAction(() -> appendMicrovideo(item))
                        .subscribeOn(Schedulers.io())
                        .subscribe(() -> {}, throwable -> {
                            Timber.d(throwable, "[MediaCodec] Append video failed");
                        }), (throwable) -> {
                    new File(Environment.getExternalStorageDirectory() + "/" + timestampLong + ".mp4").delete();
                    Timber.d(throwable, "[MediaCodec] Timeout waiting for matching item");
                });
    }

    private void resetState(){
        state = State.IDLE;
        sessionActive = false;
    }

    private void appendMicrovideo(Pair<String, String> item){
        saveMicrovideo(item.first, item.second);
    }


    @SuppressLint("CheckResult")
    private void startImageProcessing(long timestampLong) {
        resultSubject = PublishProcessor.create();
        frameSubject = PublishProcessor.create();

        resultSubject
                .subscribeOn(scheduler.getIoScheduler())
                .take(60L)
                .map((Function<Pair<Image, Integer>, Integer>) (item) -> {
                    try {
                        queueFrame(item.first, item.second);
                    } catch (IllegalStateException e){
                        if (item.first != null){
                            item.first.close();
                        }
                        throw new Exception(e);
                    }
                    return item.second;
                })
                .observeOn(Schedulers.io())
                .doOnComplete(() -> finishSession(timestampLong))
                .subscribe((Consumer<Integer>) (item) -> drainEncoder(),
                    (Consumer<Throwable>) error -> {
                        Timber.e("[MediaCodec] Error in the image processor");
                        final String filename = new File(Environment.getExternalStorageDirectory() + "/" + timestampLong + ".mp4").toString();
                        new File(filename).delete();
                        state = State.IDLE;
                        sessionActive = false;
                        releaseResources();
                    });

        frameSubject
                .observeOn(Schedulers.io())
                .filter((Predicate<Pair<Image, Integer>>) (item) -> (state == State.IN_PROGRESS || state == State.LOADING))
                .timeout(5000L, TimeUnit.MILLISECONDS)
                .take(60L)
                .doOnError((Consumer<Throwable>) (error) -> {
                    if (resultSubject.hasSubscribers()) resultSubject.onError(error);
                })
                .doOnComplete(() -> dispatcher.dispatchOnUi(new StopMicrovideoAction()))
                .subscribe((Consumer<Pair<Image, Integer>>) item -> resultSubject.onNext(item),
                        (Consumer<Throwable>) error -> Timber.d(error, "[MediaCodec] Timeout while capturing frames for microvideo"));
    }

    private void finishSession(long timestampLong){
        releaseResources();
        targetSubject.onNext(String.valueOf(timestampLong));
    }

    private void queueFrame(Image frame, int netIndex) {
        if (frame == null) return;

        int inputBufferId = codec.dequeueInputBuffer(100000);
        if (inputBufferId >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
            int bufferSize = inputBuffer.capacity();
            Image image = codec.getInputImage(inputBufferId);

            ByteBuffer[] copyPlanes = new ByteBuffer[]{image.getPlanes()[0].getBuffer(), image.getPlanes()[1].getBuffer(), image.getPlanes()[2].getBuffer()};

            // y plane
            copyPlanes[0].put(frame.getPlanes()[0].getBuffer());

            // the u and v plane
            copyPlanes[1].put(frame.getPlanes()[1].getBuffer());
            copyPlanes[2].put(frame.getPlanes()[2].getBuffer());
            codec.queueInputBuffer(inputBufferId, 0, bufferSize, presentationTimeUs(netIndex), 0);
        }
        frame.close();
    }

    private void drainEncoder() {
        boolean encoderOutputAvailable = false;
        int retries = 3;
        while (!encoderOutputAvailable) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 100000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Timber.w("[MediaCodec] No info available yet.");
                retries--;
                if (retries <= 0) {
                    Timber.e("[MediaCodec] Max retries reached, aborting session.");
                    abort();
                    throw new IllegalStateException();
                }
            }

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int orientation = RotationUtil.getOrientationHint(cameraStore.getCurrentCapabilities().getSensorOrientation(),
                        ((RotationState) rotationStore.state()).deviceRotation,
                        cameraStore.getCurrentCapabilities().isFrontFacing());

                Timber.v("[MediaCodec] Format changed");
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.setOrientationHint(orientation);
                muxer.start();
            }

            if (index >= 0 && bufferInfo.size != 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(index);

                if(outputBuffer == null){
                    Timber.e("[MediaCodec] OutputBuffer was null");
                } else {
                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                    ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                    encoderOutputAvailable = true;
                }
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    @Override
    public void appendTarget(String target, Long timestamp) {
        if (isInProgress() || sessionActive) {
            appendSubject.onNext(new Pair<>(target, timestamp));
        }
    }

    private void releaseResources() {
        Timber.v("[MediaCodec] Release resources");
        try {
            if(codec != null){
                codec.stop();
                codec.release();
                codec = null;
            }

            if(muxer != null){
                muxer.stop();
                muxer.release();
                muxer = null;
            }
        } catch (IllegalStateException e) {
            Timber.d(e, "Encoder already closed.");
        }
        frameCount = 0;
    }

    private static final String MICROVIDEO_NAME_PREFIX = "MV";
    private static final String TEMP_SUFFIX = "_temp";
    private static final String JPG_EXT = ".jpg";
    private static final String MP4_EXT = ".mp4";

    @TargetApi(26)
    private void saveMicrovideo(String image, String timestampLong) {
        if (image == null) {
            state = State.IDLE;
            sessionActive = false;
            return;
        }
        Timber.d("[MediaCodec] Append microvideo for target %s", image);
        File photoPath = new File(image);

        File destPathJpg = new File(Environment.getExternalStorageDirectory() + "/" + timestampLong + JPG_EXT);
        File destPathMp4 = new File(Environment.getExternalStorageDirectory() + "/" + timestampLong + MP4_EXT);

        try {
            new JpegXmpRewriter()
                    .updateXmpXml(photoPath, new BufferedOutputStream(new FileOutputStream(destPathJpg)),
                            buildXmp(destPathMp4.length(), -1L));
        } catch (ImageReadException | ImageWriteException | IOException e) {
            Timber.d(e, "Error writing XMP data in the microvideo.");
            destPathJpg.delete();
            destPathMp4.delete();
            return;
        }

        try {
            // The video is appended right after the JPEG data
            RandomAccessFile oldStream = new RandomAccessFile(destPathJpg, "rw");

            oldStream.seek(destPathJpg.length());
            oldStream.write(Files.readAllBytes(destPathMp4.toPath()));
            oldStream.close();

            if (shouldUseExternalStorage(
                    settingsStore.getValueOf(Settings.StoragePosition.class),
                    ((StorageState)storageStore.state()).rootUriPermission)) {
                String targetDocumentName = photoPath.getName();
                String parentPath = photoPath.getParent();
                String tempFileName;

                tempFileName = targetDocumentName + TEMP_SUFFIX;
                storageWriter.renameFile(((StorageState)storageStore.state()).rootUriPermission, targetDocumentName, tempFileName);

                String microvideoDocumentName = MICROVIDEO_NAME_PREFIX + targetDocumentName;

                storageWriter.copyFileToUri(destPathJpg.getAbsolutePath(), ((StorageState)storageStore.state()).rootUriPermission, microvideoDocumentName);
                MediaScannerConnection.scanFile(context, new String[]{parentPath + '/' + microvideoDocumentName}, new String[]{"image/jpeg"}, null);
                Timber.d("[MediaCodec] Microvideo created successfully in external storage");

                storageWriter.deleteFile(((StorageState)storageStore.state()).rootUriPermission, tempFileName);
                destPathJpg.delete();
            } else {
                // Moves the composed file next to the photo with the MV prefix
                File microvideoFile = new File(photoPath.getParent() + "/" + MICROVIDEO_NAME_PREFIX + photoPath.getName());

                if (destPathJpg.renameTo(microvideoFile)){
                    Timber.d("[MediaCodec] Microvideo created successfully");
                    MediaScannerConnection.scanFile(context, new String[]{microvideoFile.getPath()}, new String[]{"image/jpeg"}, null);
                    if (photoPath.delete()){
                        MediaScannerConnection.scanFile(context, new String[]{photoPath.getPath()}, new String[]{"image/jpeg"}, null);
                    }
                }
            }
        } catch (IOException e) {
            Timber.d(e, "Error writing the microvideo");
        }

        destPathMp4.delete();
    }

    private String buildXmp(long offset, long presentationTimestampUs) {
        return "<?xpacket begin=\"﻿\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"XMP Core 5.1.2\">\n"
                + "  <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
                + "    <rdf:Description rdf:about=\"\"\n"
                + "        xmlns:GCamera=\"http://ns.google.com/photos/1.0/camera/\"\n"
                + "      GCamera:MicroVideo=\"1\"\n"
                + "      GCamera:MicroVideoVersion=\"1\"\n"
                + "      GCamera:MicroVideoOffset=\""
                + offset
                + "\"\n"
                + "      GCamera:MicroVideoPresentationTimestampUs=\""
                + presentationTimestampUs
                + "\"/>\n"
                + "  </rdf:RDF>\n"
                + "</x:xmpmeta>\n"
                + "<?xpacket end=\"w\"?>";
    }

    private long presentationTimeUs(int frameCount) {
        int frameRate = 30;
        return frameCount * 1000000 / frameRate + INITIAL_TIMESTAMP;
    }

    private boolean shouldUseExternalStorage(PhotoSettingsValues.StorageValues storage, Uri rootUri) {
        return storage.equals(PhotoSettingsValues.StorageValues.EXTERNAL)
                && storageWriter.hasPersistedAccess()
                && rootUri != null;
    }

}
