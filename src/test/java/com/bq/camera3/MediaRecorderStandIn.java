/*
 * A Robolectric shadow for MediaRecorder that writes a playable MPEG-4 file. The setters record
 * the input surface, rotation, capture rate and whether there is audio. prepare truncates the
 * output and writes the ftyp box and an mdat header whose size is patched later. The static
 * RECORDERS map lets post route camera frames by surface to frame, which appends JPEG samples and
 * fills three parallel lists with their times, offsets and sizes. stop calls finish to append
 * audio, patch mdat and write the moov index from those lists, then close resets all per-recording
 * state so the recorder can be prepared again.
 */
package com.bq.camera3;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's media recorder (Robolectric's MediaRecorder keeps its configuration and
 * records nothing). It takes the app's configuration; its input surface (a persistent surface from
 * MediaCodec, or its own) is an output the camera session stand-in delivers frames to. While it
 * records and is not paused, each frame with a later timestamp than the last is encoded as a JPEG
 * of the camera's image at the video size and written to the output file opened at prepare; stop
 * writes the MPEG-4 index after it: a Motion-JPEG video track timed by the frames' timestamps (the
 * paused time left out), turned by the orientation hint, and, when an audio source was set, a PCM
 * track of what the microphone heard (silence) for as long. The file's size and duration follow
 * from the frames. A capture rate below the video frame rate (time-lapse) keeps one frame per
 * capture interval, one above it (high speed) stretches the frames' times, each played at the video
 * frame rate. Past the maximum file size it stops taking frames and reports it; stop with no
 * frame fails as the device's does; {@link #serverDied} reports the media server's death.
 */
@Implements(MediaRecorder.class)
public class MediaRecorderStandIn extends ShadowMediaRecorder {

  /**
   * Maps each input surface to its recorder. Weak keys let an entry go once its surface is
   * dropped. The synchronized wrapper lets camera threads call post while the app registers
   * surfaces, but iterating its values needs the map's lock, as serverDied takes it.
   */
  private static final Map<Surface, MediaRecorderStandIn> RECORDERS =
      Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Ticks per second of the video track's timescale, used by finish to convert nanosecond frame
   * times. A frame at 30 fps lasts 3000 ticks.
   */
  private static final int VIDEO_TIMESCALE = 90000;

  @RealObject private MediaRecorder recorder;
  private Surface input;
  private Handler events;
  private int rotation;
  /**
   * Taken from the time-lapse-fps parameter. 0 keeps frames at their own times.
   */
  private double captureRate;
  private boolean started;
  private boolean paused;
  private boolean reachedMax;
  /**
   * Volatile because serverDied sets it from the caller's thread without holding this recorder's
   * lock.
   */
  private volatile boolean dead;
  private boolean audio;
  private RandomAccessFile out;
  /**
   * File offset of the mdat header, whose 32-bit size finish overwrites once the media data is
   * complete.
   */
  private long mdatStart;
  /**
   * Timestamp of the first frame that reaches the timing code while recording, or -1 until then;
   * every frame time is relative to it.
   */
  private long firstTimestamp = -1;
  /**
   * Total time spent paused. It is subtracted from each later frame's time, so the gap doesn't
   * appear in the video.
   */
  private long pausedNanos;
  private long pausedAt;
  /**
   * Time of the last written sample. A frame that is not later is dropped, which keeps pts
   * strictly increasing.
   */
  private long lastPts = -1;
  /**
   * pts, offsets and sizes are parallel lists with one entry per written sample: its time in
   * nanoseconds, its file offset and its byte length. finish builds stts, stco and stsz from them.
   */
  private final List<Long> pts = new ArrayList<>();
  private final List<Long> offsets = new ArrayList<>();
  private final List<Integer> sizes = new ArrayList<>();

  /**
   * Hands a frame the camera took at the given time to the recorder whose input the surface is.
   * Returns false when no recorder is behind it.
   */
  public static boolean post(Surface surface, long timestamp) {
    // The timestamp is in nanoseconds, on the same clock for every frame of a recording.
    MediaRecorderStandIn standIn = RECORDERS.get(surface);
    if (standIn == null) {
      return false;
    }
    standIn.frame(timestamp);
    return true;
  }

  /** Whether the surface is a recorder's input. */
  static boolean owns(Surface surface) {
    return RECORDERS.containsKey(surface);
  }

  /** The media server dies: every recorder that records reports it to its error listener. */
  public static void serverDied() {
    synchronized (RECORDERS) {
      for (MediaRecorderStandIn standIn : RECORDERS.values()) {
        // Only recorders between start and stop are marked. dead makes frame drop everything and
        // makes stop throw. The listener is read once when the event is built and again when it
        // runs.
        if (standIn.started) {
          standIn.dead = true;
          standIn.report(standIn.getErrorListener() == null ? null
              : () -> standIn.getErrorListener().onError(standIn.recorder, MediaRecorder.MEDIA_ERROR_SERVER_DIED, 0));
        }
      }
    }
  }

  @Implementation
  protected void native_setInputSurface(Surface surface) {
    // Registers the app's persistent surface so that post reaches this recorder, and getSurface
    // then returns it instead of making one.
    input = surface;
    RECORDERS.put(surface, this);
  }

  @Implementation
  @Override
  protected Surface getSurface() {
    // The surface is available only after prepare, as on the device.
    if (getState() != STATE_PREPARED && getState() != STATE_RECORDING) {
      throw new IllegalStateException("getSurface called in an invalid state");
    }
    // Created once per recorder and reused across recordings until release removes it from the
    // map.
    if (input == null) {
      input = new Surface();
      RECORDERS.put(input, this);
    }
    return input;
  }

  @Implementation
  @Override
  protected void setAudioSource(int source) {
    // Makes finish add an audio track. close clears the flag, so the source must be set again for
    // each recording.
    audio = true;
    super.setAudioSource(source);
  }

  @Implementation
  protected void setParameter(String parameter) {
    // Only these two keys are read and others are ignored. The value after the first '=' is
    // parsed, and a malformed number throws NumberFormatException.
    if (parameter.startsWith("video-param-rotation-angle-degrees=")) {
      rotation = Integer.parseInt(parameter.substring(parameter.indexOf('=') + 1));
    } else if (parameter.startsWith("time-lapse-fps=")) {
      captureRate = Double.parseDouble(parameter.substring(parameter.indexOf('=') + 1));
    }
  }

  @Implementation
  @Override
  protected void prepare() {
    // The path is needed for the file and the size for each frame's JPEG.
    if (getOutputPath() == null || getVideoWidth() <= 0 || getVideoHeight() <= 0) {
      throw new IllegalStateException("prepare called without an output file or a video size");
    }
    try {
      out = new RandomAccessFile(getOutputPath(), "rw");
      // Truncates earlier content, so a reused path starts empty.
      out.setLength(0);
      out.write(box("ftyp", ascii("isom"), ints(0x200), ascii("isommp41")));
      // The mdat header goes in with size 8 (the header alone) and its offset is kept. finish
      // rewrites the size once the samples and audio follow it.
      mdatStart = out.getFilePointer();
      out.write(ints(8));
      out.write(ascii("mdat"));
    } catch (IOException e) {
      throw new IllegalStateException("The output file cannot be opened: " + getOutputPath(), e);
    }
    // Events are posted to the preparing thread's looper when it has one, otherwise to the main
    // looper. Listener callbacks therefore run there rather than on the thread delivering frames.
    Looper looper = Looper.myLooper();
    events = new Handler(looper != null ? looper : Looper.getMainLooper());
    super.prepare();
  }

  @Implementation
  @Override
  protected synchronized void start() {
    if (getState() != STATE_PREPARED) {
      throw new IllegalStateException("start called in an invalid state: " + getState());
    }
    started = true;
    super.start();
  }

  @Implementation
  protected synchronized void pause() {
    if (!started) {
      throw new IllegalStateException("pause called in an invalid state");
    }
    if (!paused) {
      paused = true;
      pausedAt = android.os.SystemClock.elapsedRealtimeNanos();
    }
  }

  @Implementation
  protected synchronized void resume() {
    if (!started) {
      throw new IllegalStateException("resume called in an invalid state");
    }
    if (paused) {
      paused = false;
      pausedNanos += android.os.SystemClock.elapsedRealtimeNanos() - pausedAt;
    }
  }

  @Implementation
  @Override
  protected synchronized void stop() {
    if (!started) {
      throw new IllegalStateException("stop called in an invalid state");
    }
    started = false;
    try {
      // Both cases throw after started is cleared. The finally still closes the file and moves the
      // base state to stopped, so reset works afterwards. No moov index is written then.
      if (pts.isEmpty() || dead) {
        throw new RuntimeException(dead ? "stop failed: the media server died" : "stop failed: no frame was recorded");
      }
      finish();
    } catch (IOException e) {
      throw new RuntimeException("stop failed", e);
    } finally {
      // Runs on success and failure alike, dropping the file handle and all per-recording state.
      close();
      super.stop();
    }
  }

  @Implementation
  @Override
  protected synchronized void reset() {
    started = false;
    close();
    super.reset();
  }

  @Implementation
  @Override
  protected synchronized void release() {
    // reset closes any open file first. The surface mapping is removed only here, so a surface
    // keeps routing to this recorder across reset and a new prepare.
    reset();
    if (input != null) {
      RECORDERS.remove(input);
    }
    super.release();
  }

  /**
   * Returns every per-recording field to its initial value; input, events and mdatStart stay.
   * Closing the file adds no index.
   */
  private void close() {
    if (out != null) {
      try {
        out.close();
      } catch (IOException ignored) {
        // nothing more can be written
      }
      out = null;
    }
    paused = false;
    reachedMax = false;
    dead = false;
    audio = false;
    rotation = 0;
    captureRate = 0;
    firstTimestamp = -1;
    lastPts = -1;
    pausedNanos = 0;
    pts.clear();
    offsets.clear();
    sizes.clear();
  }

  private synchronized void frame(long timestamp) {
    // Frames are dropped without effect outside start..stop, while paused, after the size limit or
    // a write error, after the server died, or once the file is closed.
    if (!started || paused || reachedMax || dead || out == null) {
      return;
    }
    if (firstTimestamp < 0) {
      firstTimestamp = timestamp;
    }
    // Nanoseconds since the first frame, minus the time spent paused.
    long time = timestamp - firstTimestamp - pausedNanos;
    // A frame rate of zero or below falls back to 30. A capture rate of 0, or one equal to fps,
    // leaves times unchanged.
    int fps = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
    if (captureRate > 0 && captureRate < fps) {
      // Time-lapse: one frame per capture interval, each played for a frame at the video frame rate.
      if (time < pts.size() * 1e9 / captureRate) {
        return;
      }
      time = (long) (pts.size() * 1e9 / fps);
    } else if (captureRate > fps) {
      // High speed: the frames taken at the capture rate play at the video frame rate, slowed down.
      time = (long) (time * captureRate / fps);
    }
    // Drops a frame that is not later than the last written one, such as a repeated timestamp.
    if (time <= lastPts) {
      return;
    }
    // Every sample is the same JPEG of the camera image at the video size. duplicate gives this
    // write its own position and limit, leaving the returned buffer's position and limit
    // untouched.
    ByteBuffer jpeg = ImageReaderStandIn.frameData(ImageFormat.JPEG, getVideoWidth(), getVideoHeight(), 0)
        .duplicate();
    try {
      // Checked before writing, so a frame that would take the samples past the maximum is not
      // written. The audio and index that stop adds later are not counted.
      if (getMaxFileSize() > 0 && out.getFilePointer() + jpeg.remaining() > getMaxFileSize()) {
        reachedMax = true;
        report(getInfoListener() == null ? null : () -> getInfoListener().onInfo(recorder,
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0));
        return;
      }
      // Offset and size are recorded before the write so they describe this sample. The positional
      // channel write doesn't move the file pointer, so the seek to the end sets it for the next
      // offset.
      offsets.add(out.getFilePointer());
      sizes.add(jpeg.remaining());
      out.getChannel().write(jpeg, out.getFilePointer());
      out.seek(out.length());
      pts.add(time);
      lastPts = time;
    } catch (IOException e) {
      // A failed write stops further frames just as the size limit does, and it is reported as an
      // unknown error.
      reachedMax = true;
      report(getErrorListener() == null ? null : () -> getErrorListener().onError(recorder,
          MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0));
    }
  }

  /**
   * Events are posted rather than called, so they run on the handler's looper after the current
   * call returns. Nothing is posted with no listener or before prepare.
   */
  private void report(Runnable event) {
    if (event != null && events != null) {
      events.post(event);
    }
  }

  /** Writes the audio samples, closes the media data and writes the index after it. */
  private void finish() throws IOException {
    // Must run after the last frame and before close, with the file pointer at the end of the
    // written samples.
    int fps = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
    long[] deltas = new long[pts.size()];
    long videoDuration = 0;
    for (int i = 0; i < deltas.length; i++) {
      // Each sample lasts until the next one's time, and the last lasts one frame at the video
      // rate. Example: pts 0, 33,333,333 and 66,666,666 ns at 30 fps give 2999 ticks each after
      // truncation, 8997 in all, and durationMs 99.
      long next = i + 1 < deltas.length ? pts.get(i + 1) : pts.get(i) + 1_000_000_000L / fps;
      deltas[i] = (next - pts.get(i)) * VIDEO_TIMESCALE / 1_000_000_000L;
      videoDuration += deltas[i];
    }
    long durationMs = videoDuration * 1000 / VIDEO_TIMESCALE;
    int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
    int channels = getAudioChannels() > 0 ? getAudioChannels() : 1;
    // The audio lasts as long as the video at the audio rate. Example: 8997 ticks at 8000 Hz give
    // 799 samples.
    long audioSamples = videoDuration * rate / VIDEO_TIMESCALE;
    // Audio data starts where the video samples end, inside the same mdat. The audio track's
    // single chunk offset points here.
    long audioOffset = out.getFilePointer();
    if (audio) {
      // What the microphone heard: silence, 16-bit little-endian PCM.
      out.write(new byte[(int) (audioSamples * 2 * channels)]);
    }
    long end = out.getFilePointer();
    // Patches the mdat size to cover the header, video and audio as one 32-bit big-endian value,
    // then returns to the end for the index.
    out.seek(mdatStart);
    out.writeInt((int) (end - mdatStart));
    out.seek(end);

    ByteArrayOutputStream sizeTable = new ByteArrayOutputStream();
    ByteArrayOutputStream offsetTable = new ByteArrayOutputStream();
    for (int i = 0; i < sizes.size(); i++) {
      sizeTable.write(ints(sizes.get(i)));
      // Offsets are stored as 32-bit values, one chunk per sample, matching the stsc entry that
      // gives every chunk one sample.
      offsetTable.write(ints((int) (long) offsets.get(i)));
    }
    int width = getVideoWidth();
    int height = getVideoHeight();
    byte[] esds = full(0, 0, bytes(0x03, 0x15, 0x00, 0x01, 0x00, 0x04, 0x0d, 0x6c, 0x11, 0, 0, 0),
        ints(0, 0), bytes(0x06, 0x01, 0x02));
    // Sample description for the video samples. It carries the video width and height and nests
    // the esds box.
    byte[] videoEntry = box("mp4v", new byte[6], shorts(1), new byte[16], shorts(width, height),
        ints(0x00480000, 0x00480000, 0), shorts(1), new byte[32], shorts(0x18, -1), box("esds", esds));
    // Track 1. tkhd carries the duration in milliseconds, the rotation matrix, and width and
    // height as 16.16 fixed point. mdhd uses the 90 kHz timescale and the duration in ticks.
    byte[] videoTrack = box("trak",
        box("tkhd", full(0, 3, ints(0, 0, 1, 0, (int) durationMs, 0, 0), shorts(0, 0, 0, 0),
            matrix(rotation), ints(width << 16, height << 16))),
        box("mdia",
            box("mdhd", full(0, 0, ints(0, 0, VIDEO_TIMESCALE, (int) videoDuration), shorts(0x55c4, 0))),
            box("hdlr", full(0, 0, ints(0), ascii("vide"), ints(0, 0, 0), ascii("VideoHandle\0"))),
            box("minf",
                box("vmhd", full(0, 1, shorts(0, 0, 0, 0))),
                dinf(),
                box("stbl",
                    box("stsd", full(0, 0, ints(1), videoEntry)),
                    stts(deltas),
                    box("stsc", full(0, 0, ints(1, 1, 1, 1))),
                    box("stsz", full(0, 0, ints(0, sizes.size()), sizeTable.toByteArray())),
                    box("stco", full(0, 0, ints(sizes.size()), offsetTable.toByteArray()))))));
    byte[] audioTrack = new byte[0];
    if (audio) {
      // Describes 16-bit samples under the sowt entry, with the channel count and the rate in the
      // upper 16 bits.
      byte[] audioEntry = box("sowt", new byte[6], shorts(1), ints(0, 0), shorts(channels, 16, 0, 0),
          ints(rate << 16));
      // Track 2 uses the audio rate as its timescale, so each sample lasts one tick. All the audio
      // is one chunk of audioSamples samples of 2 * channels bytes each, starting at audioOffset.
      audioTrack = box("trak",
          box("tkhd", full(0, 3, ints(0, 0, 2, 0, (int) durationMs, 0, 0), shorts(0, 0, 0x0100, 0),
              matrix(0), ints(0, 0))),
          box("mdia",
              box("mdhd", full(0, 0, ints(0, 0, rate, (int) audioSamples), shorts(0x55c4, 0))),
              box("hdlr", full(0, 0, ints(0), ascii("soun"), ints(0, 0, 0), ascii("SoundHandle\0"))),
              box("minf",
                  box("smhd", full(0, 0, shorts(0, 0))),
                  dinf(),
                  box("stbl",
                      box("stsd", full(0, 0, ints(1), audioEntry)),
                      box("stts", full(0, 0, ints(1, (int) audioSamples, 1))),
                      box("stsc", full(0, 0, ints(1, 1, (int) audioSamples, 1))),
                      box("stsz", full(0, 0, ints(2 * channels, (int) audioSamples))),
                      box("stco", full(0, 0, ints(1, (int) audioOffset)))))));
    }
    // The index follows mdat at the end of the file. mvhd's timescale is 1000, so its duration is
    // durationMs, and the next track id is 3 with audio or 2 without.
    out.write(box("moov",
        box("mvhd", full(0, 0, ints(0, 0, 1000, (int) durationMs, 0x00010000), shorts(0x0100, 0),
            ints(0, 0), matrix(0), new byte[24], ints(audio ? 3 : 2))),
        videoTrack, audioTrack));
  }

  static byte[] dinf() throws IOException {
    // A data reference with one entry flagged 1 (self-contained), so samples are read from this
    // same file.
    return box("dinf", box("dref", full(0, 0, ints(1), box("url ", full(0, 1)))));
  }

  /** The display matrix that turns the frames by the orientation hint. */
  static byte[] matrix(int degrees) throws IOException {
    // Example: 90 degrees gives a=0, b=one, c=-one, d=0. Only 0, 90, 180 and 270 set a or b; any
    // other angle leaves both 0.
    int one = 0x00010000;
    int a = degrees == 0 ? one : degrees == 180 ? -one : 0;
    int b = degrees == 90 ? one : degrees == 270 ? -one : 0;
    return ints(a, b, 0, -b, a, 0, 0, 0, 0x40000000);
  }

  static byte[] box(String type, byte[]... parts) throws IOException {
    // Prefixes the joined parts with a 32-bit size that counts the 8-byte header, then the
    // four-character type. Example: box("url ", full(0, 1)) is 12 bytes: size 12, the type, and
    // the flags word.
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      content.write(part);
    }
    ByteArrayOutputStream box = new ByteArrayOutputStream();
    box.write(ints(content.size() + 8));
    box.write(ascii(type));
    content.writeTo(box);
    return box.toByteArray();
  }

  /** The time-to-sample box: runs of equal sample durations. */
  static byte[] stts(long[] deltas) throws IOException {
    // Collapses consecutive equal deltas into (count, delta) pairs. Example: 3000, 3000, 2999
    // become (2, 3000) and (1, 2999), with entry count 2. The inner loop moves i to the run's last
    // element before its delta is written.
    ByteArrayOutputStream table = new ByteArrayOutputStream();
    DataOutputStream stts = new DataOutputStream(table);
    int runs = 0;
    for (int i = 0; i < deltas.length; i++) {
      int count = 1;
      while (i + 1 < deltas.length && deltas[i + 1] == deltas[i]) {
        count++;
        i++;
      }
      stts.writeInt(count);
      stts.writeInt((int) deltas[i]);
      runs++;
    }
    return box("stts", full(0, 0, ints(runs), table.toByteArray()));
  }

  static byte[] full(int version, int flags, byte[]... parts) throws IOException {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    // The version goes in the top byte and the 24-bit flags in the rest of one big-endian word,
    // followed by the parts. box then adds the size and type.
    content.write(ints((version << 24) | flags));
    for (byte[] part : parts) {
      content.write(part);
    }
    return content.toByteArray();
  }

  static byte[] ints(int... values) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Big-endian 32-bit values, as DataOutputStream writes them.
    DataOutputStream data = new DataOutputStream(bytes);
    for (int value : values) {
      data.writeInt(value);
    }
    return bytes.toByteArray();
  }

  static byte[] shorts(int... values) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Only the low 16 bits of each value are written, so -1 becomes 0xFFFF.
    DataOutputStream data = new DataOutputStream(bytes);
    for (int value : values) {
      data.writeShort(value);
    }
    return bytes.toByteArray();
  }

  static byte[] bytes(int... values) {
    // Keeps the low 8 bits of each value.
    byte[] bytes = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      bytes[i] = (byte) values[i];
    }
    return bytes;
  }

  static byte[] ascii(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * MediaCodec's persistent input surface, which the app hands to the recorder as its input, and an
   * encoder's input image (Robolectric's codec has none): the input buffer as YUV 4:2:0 at the
   * configured size, the chroma interleaved (U then V, each sample every second byte).
   */
  @Implements(MediaCodec.class)
  public static class PersistentSurfaceStandIn extends ShadowMediaCodec {
    @Implementation
    protected static Surface native_createPersistentInputSurface() {
      // Calls the no-argument constructor of MediaCodec.PersistentSurface by reflection. The app's
      // persistent input surface is then a real Surface that native_setInputSurface can register.
      return (Surface) ReflectionHelpers.callConstructor(
          ReflectionHelpers.loadClass(MediaCodec.class.getClassLoader(), "android.media.MediaCodec$PersistentSurface"));
    }

    @Implementation
    protected Image getImage(boolean input, int index) {
      MediaFormat format = getInputFormat();
      int width = format.getInteger(MediaFormat.KEY_WIDTH);
      int height = format.getInteger(MediaFormat.KEY_HEIGHT);
      ByteBuffer data = getBuffer(input, index).duplicate();
      int luma = width * height;
      Image.Plane[] planes = {plane(data, 0, luma, width, 1),
          plane(data, luma, luma / 2 - 1, width, 2), plane(data, luma + 1, luma / 2 - 1, width, 2)};
      return new Image() {
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Image.Plane[] getPlanes() { return planes; }
        @Override public void close() {}
      };
    }

    private static Image.Plane plane(ByteBuffer data, int offset, int size, int rowStride, int pixelStride) {
      // A slice of size bytes from offset, so each plane's buffer starts at position 0 and the
      // codec buffer's position is untouched.
      ByteBuffer buffer = ((ByteBuffer) data.duplicate().position(offset).limit(offset + size)).slice();
      return new Image.Plane() {
        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return pixelStride; }
        @Override public ByteBuffer getBuffer() { return buffer; }
      };
    }
  }
}
