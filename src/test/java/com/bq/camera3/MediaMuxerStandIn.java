package com.bq.camera3;

import static com.bq.camera3.MediaRecorderStandIn.ascii;
import static com.bq.camera3.MediaRecorderStandIn.box;
import static com.bq.camera3.MediaRecorderStandIn.bytes;
import static com.bq.camera3.MediaRecorderStandIn.dinf;
import static com.bq.camera3.MediaRecorderStandIn.full;
import static com.bq.camera3.MediaRecorderStandIn.ints;
import static com.bq.camera3.MediaRecorderStandIn.matrix;
import static com.bq.camera3.MediaRecorderStandIn.shorts;
import static com.bq.camera3.MediaRecorderStandIn.stts;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;

/**
 * Stand-in for the device's media muxer (Robolectric's writes the samples one after another with no
 * container): it writes an MPEG-4 file as the device's does, the samples in the media data as they
 * come and, at stop, each track's index (its format's mime, size or sample rate and channels, its
 * samples' sizes, offsets and times) with the orientation hint. {@link ExtractorStandIn} stands in
 * for the device's media extractor and reads such files back, and the recorder stand-in's.
 */
@Implements(MediaMuxer.class)
public class MediaMuxerStandIn extends ShadowMediaMuxer {

  /**
   * Open outputs by handle, shared by all muxers; an entry lives from nativeSetup until nativeStop
   * removes it.
   */
  private static final Map<Long, Output> OUTPUTS = new ConcurrentHashMap<>();
  /**
   * Handles start at 1 and only ever go up, so no two open muxers share one.
   */
  private static final AtomicLong HANDLES = new AtomicLong(1);
  /**
   * Track times are stored in 1/90000 s units: a 33333 µs step becomes 33333 * 90000 / 1,000,000 =
   * 2999 ticks, with integer division.
   */
  private static final int TIMESCALE = 90000;

  private static class Output {
    final FileChannel file;
    /**
     * File position of the mdat box header, whose size field is overwritten once the samples are
     * all written.
     */
    final long mdat;
    final List<Track> tracks = new ArrayList<>();
    int rotation;

    Output(FileChannel file, long mdat) {
      this.file = file;
      this.mdat = mdat;
    }
  }

  /**
   * The times, offsets and sizes lists are parallel: entry n of each describes the track's nth
   * sample.
   */
  private static class Track {
    final MediaFormat format = new MediaFormat();
    final List<Long> times = new ArrayList<>();
    final List<Long> offsets = new ArrayList<>();
    final List<Integer> sizes = new ArrayList<>();
  }

  @Implementation
  protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
    FileChannel file = new FileOutputStream(fd).getChannel();
    // The ftyp box is written first, so mdat's position is known right after it.
    file.write(ByteBuffer.wrap(box("ftyp", ascii("isom"), ints(0x200), ascii("isommp41"))));
    long mdat = file.position();
    // Written with no samples yet; writeIndex later sets its size from this position to the end of
    // the samples.
    file.write(ByteBuffer.wrap(box("mdat")));
    long handle = HANDLES.getAndIncrement();
    OUTPUTS.put(handle, new Output(file, mdat));
    return handle;
  }

  @Implementation
  protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
    Track track = new Track();
    // Only Integer, Long, String and ByteBuffer values are copied into the track's format; any
    // other type is dropped.
    for (int i = 0; i < keys.length; i++) {
      if (values[i] instanceof Integer) {
        track.format.setInteger(keys[i], (Integer) values[i]);
      } else if (values[i] instanceof Long) {
        track.format.setLong(keys[i], (Long) values[i]);
      } else if (values[i] instanceof String) {
        track.format.setString(keys[i], (String) values[i]);
      } else if (values[i] instanceof ByteBuffer) {
        track.format.setByteBuffer(keys[i], (ByteBuffer) values[i]);
      }
    }
    List<Track> tracks = OUTPUTS.get(handle).tracks;
    tracks.add(track);
    // Track indices start at 0, in the order tracks are added; the trak ids written later are
    // these plus one.
    return tracks.size() - 1;
  }

  @Implementation
  protected static void nativeSetOrientationHint(long handle, int degrees) {
    // Only video tkhd boxes get this rotation; audio tracks are given a matrix for 0.
    OUTPUTS.get(handle).rotation = degrees;
  }

  @Implementation
  protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer data, int offset, int size,
      long presentationTimeUs, int flags) {
    Output output = OUTPUTS.get(handle);
    Track track = output.tracks.get(trackIndex);
    // A duplicate shares the bytes but has its own position and limit, so the caller's buffer is
    // left as it was.
    ByteBuffer sample = data.duplicate();
    sample.limit(offset + size).position(offset);
    try {
      // The offset is taken before the write, so it is where the sample begins; samples of all
      // tracks are interleaved in mdat in the order they arrive.
      track.offsets.add(output.file.position());
      track.sizes.add(size);
      track.times.add(presentationTimeUs);
      output.file.write(sample);
    } catch (IOException e) {
      throw new IllegalStateException("The sample cannot be written", e);
    }
  }

  @Implementation
  protected static void nativeStop(long handle) {
    try {
      // The output is taken out of the map before the index is written, so the handle cannot be
      // used again after stop.
      writeIndex(OUTPUTS.remove(handle));
    } catch (IOException e) {
      throw new IllegalStateException("Failed to stop the muxer", e);
    }
  }

  private static void writeIndex(Output output) throws IOException {
    long end = output.file.position();
    // A positional write does not move the channel, so the mdat size is patched in place and the
    // moov box still goes after the last sample.
    output.file.write(ByteBuffer.wrap(ints((int) (end - output.mdat))), output.mdat);
    List<byte[]> traks = new ArrayList<>();
    long durationMs = 0;
    for (int i = 0; i < output.tracks.size(); i++) {
      Track track = output.tracks.get(i);
      long[] deltas = new long[track.times.size()];
      long duration = 0;
      for (int s = 0; s < deltas.length; s++) {
        // Each sample lasts until the next one starts; the last one repeats the step before it,
        // and a lone sample is given 33333 µs.
        long next = s + 1 < deltas.length ? track.times.get(s + 1)
            : track.times.get(s) + (s > 0 ? track.times.get(s) - track.times.get(s - 1) : 33333);
        deltas[s] = (next - track.times.get(s)) * TIMESCALE / 1_000_000L;
        duration += deltas[s];
      }
      // The movie duration is the longest track's, in ms: 30 samples of 2999 ticks make 89970
      // ticks, and 89970 * 1000 / 90000 = 999 ms.
      durationMs = Math.max(durationMs, duration * 1000 / TIMESCALE);
      traks.add(trak(i + 1, track, deltas, duration, output.rotation));
    }
    ByteArrayOutputStream moov = new ByteArrayOutputStream();
    moov.write(box("mvhd", full(0, 0, ints(0, 0, 1000, (int) durationMs, 0x00010000), shorts(0x0100, 0),
        ints(0, 0), matrix(0), new byte[24], ints(traks.size() + 1))));
    for (byte[] trak : traks) {
      moov.write(trak);
    }
    // The moov box goes at the end of the samples, after mdat, written at that position.
    output.file.write(ByteBuffer.wrap(box("moov", moov.toByteArray())), end);
  }

  private static byte[] trak(int id, Track track, long[] deltas, long duration, int rotation) throws IOException {
    MediaFormat format = track.format;
    String mime = format.getString(MediaFormat.KEY_MIME);
    // The mime prefix decides between the mp4v sample entry with width and height and the mp4a one
    // with channels and sample rate.
    boolean video = mime.startsWith("video/");
    ByteArrayOutputStream sizeTable = new ByteArrayOutputStream();
    ByteArrayOutputStream offsetTable = new ByteArrayOutputStream();
    for (int i = 0; i < track.sizes.size(); i++) {
      sizeTable.write(ints(track.sizes.get(i)));
      // Each sample gets its own chunk offset, written as a 32-bit value.
      offsetTable.write(ints((int) (long) track.offsets.get(i)));
    }
    byte[] config = new byte[0];
    // Codec config data comes from the format's csd-0 buffer when present, otherwise the
    // descriptor holds an empty config; a duplicate keeps the format's buffer position as it is.
    if (format.containsKey("csd-0")) {
      ByteBuffer csd = format.getByteBuffer("csd-0").duplicate();
      config = new byte[csd.remaining()];
      csd.get(config);
    }
    byte[] esds = box("esds", full(0, 0, bytes(0x03, 0x17 + config.length, 0x00, id, 0x00,
        0x04, 0x0f + config.length, video ? 0x20 : 0x40, video ? 0x11 : 0x15, 0, 0, 0), ints(0, 0),
        bytes(0x05, config.length), config, bytes(0x06, 0x01, 0x02)));
    // Video tracks need width and height in their format and audio tracks need channel count and
    // sample rate; a missing key makes getInteger throw.
    int width = video ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
    int height = video ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    int channels = video ? 0 : format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    int rate = video ? 0 : format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    byte[] entry = video
        ? box("mp4v", new byte[6], shorts(1), new byte[16], shorts(width, height),
            ints(0x00480000, 0x00480000, 0), shorts(1), new byte[32], shorts(0x18, -1), esds)
        : box("mp4a", new byte[6], shorts(1), ints(0, 0), shorts(channels, 16, 0, 0), ints(rate << 16), esds);
    long durationMs = duration * 1000 / TIMESCALE;
    return box("trak",
        box("tkhd", full(0, 3, ints(0, 0, id, 0, (int) durationMs, 0, 0), shorts(0, 0, video ? 0 : 0x0100, 0),
            matrix(video ? rotation : 0), ints(width << 16, height << 16))),
        box("mdia",
            box("mdhd", full(0, 0, ints(0, 0, TIMESCALE, (int) duration), shorts(0x55c4, 0))),
            box("hdlr", full(0, 0, ints(0), ascii(video ? "vide" : "soun"), ints(0, 0, 0),
                ascii(video ? "VideoHandle\0" : "SoundHandle\0"))),
            box("minf",
                video ? box("vmhd", full(0, 1, shorts(0, 0, 0, 0))) : box("smhd", full(0, 0, shorts(0, 0))),
                dinf(),
                box("stbl",
                    box("stsd", full(0, 0, ints(1), entry)),
                    stts(deltas),
                    box("stsc", full(0, 0, ints(1, 1, 1, 1))),
                    box("stsz", full(0, 0, ints(0, track.sizes.size()), sizeTable.toByteArray())),
                    box("stco", full(0, 0, ints(track.sizes.size()), offsetTable.toByteArray()))))));
  }

  /**
   * Stand-in for the device's media extractor (Robolectric's reads only tracks a test gave it): it
   * reads an MPEG-4 file's tracks, their formats (mime, size and rotation or sample rate and
   * channels, duration) and their samples in order, each a sync sample.
   */
  @Implements(MediaExtractor.class)
  public static class ExtractorStandIn extends ShadowMediaExtractor {
    /**
     * The whole file is kept in memory; sample tables index into it.
     */
    private byte[] file;
    private final List<MediaFormat> formats = new ArrayList<>();
    /**
     * One table per track, in trak order; each row is {file offset, size, time in µs}.
     */
    private final List<long[][]> samples = new ArrayList<>();
    /**
     * No track is selected until selectTrack, so no sample is available before that.
     */
    private int selected = -1;
    private int next;

    private static int i32(byte[] data, int at) {
      return ByteBuffer.wrap(data, at, 4).getInt();
    }

    /** The start of the first box of the type between from and to, or -1. */
    private static int child(byte[] data, int from, int to, String type) {
      // Walks sibling boxes by their 32-bit size; a size below 8 or a box header past the end
      // stops the walk, so a corrupt size cannot loop forever.
      for (int at = from; at + 8 <= to && i32(data, at) >= 8; at += i32(data, at)) {
        if (new String(data, at + 4, 4, StandardCharsets.US_ASCII).equals(type)) {
          return at;
        }
      }
      return -1;
    }

    /**
     * Goes down one level per type, each time searching only inside the current box's payload,
     * which starts 8 bytes past its header; every type on the path must exist, since a -1 is not
     * checked.
     */
    private static int in(byte[] data, int box, String... path) {
      for (String type : path) {
        box = child(data, box + 8, box + i32(data, box), type);
      }
      return box;
    }

    @Implementation
    protected void setDataSource(String path) {
      try {
        file = Files.readAllBytes(Paths.get(path));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      // Only a top-level moov box counts; files without one are refused.
      int moov = child(file, 0, file.length, "moov");
      if (moov < 0) {
        throw new UncheckedIOException(new IOException("Failed to instantiate extractor."));
      }
      int end = moov + i32(file, moov);
      // Each next trak is searched for right after the end of the previous one, until moov ends.
      for (int trak = child(file, moov + 8, end, "trak"); trak >= 0;
          trak = child(file, trak + i32(file, trak), end, "trak")) {
        read(trak);
      }
    }

    private void read(int trak) {
      // The +8 skips each box header, so the field offsets below are counted from the start of the
      // box's content.
      int tkhd = in(file, trak, "tkhd") + 8;
      int mdhd = in(file, trak, "mdia", "mdhd") + 8;
      int stbl = in(file, trak, "mdia", "minf", "stbl");
      int entry = in(file, stbl, "stsd") + 16;
      // The stsd sample entry starts 16 bytes in: header, version and flags, and entry count; its
      // type tells video from audio.
      String type = new String(file, entry + 4, 4, StandardCharsets.US_ASCII);
      long timescale = i32(file, mdhd + 12) & 0xffffffffL;
      MediaFormat format;
      if (type.equals("mp4v")) {
        // Width and height are read as 16.16 fixed point at content offsets 76 and 80 of tkhd.
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_MPEG4, i32(file, tkhd + 76) >>> 16,
            i32(file, tkhd + 80) >>> 16);
        int a = i32(file, tkhd + 40);
        int b = i32(file, tkhd + 44);
        // Rotation comes from the signs of the first two matrix entries at content offsets 40 and
        // 44.
        format.setInteger(MediaFormat.KEY_ROTATION, b > 0 ? 90 : b < 0 ? 270 : a < 0 ? 180 : 0);
      } else {
        // A sample entry that is neither mp4v nor mp4a is read as raw audio; sample rate is at
        // entry offset 32 and channel count at 24, both 16.16.
        format = MediaFormat.createAudioFormat(type.equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC
            : MediaFormat.MIMETYPE_AUDIO_RAW, i32(file, entry + 32) >>> 16, i32(file, entry + 24) >>> 16);
      }
      // Duration in µs from mdhd's duration and timescale: 89970 ticks at 90000 per second is
      // 999,666 µs.
      format.setLong(MediaFormat.KEY_DURATION, (i32(file, mdhd + 16) & 0xffffffffL) * 1_000_000L / timescale);
      int stts = in(file, stbl, "stts") + 16;
      int stsc = in(file, stbl, "stsc") + 16;
      int stsz = in(file, stbl, "stsz") + 12;
      int stco = in(file, stbl, "stco") + 12;
      // The sample count is stsz's second field; the size table follows it, unless the first field
      // gives one size for every sample.
      int count = i32(file, stsz + 4);
      long[][] table = new long[count][];
      int run = 0;
      int left = i32(file, stts);
      int chunks = i32(file, stco);
      int chunkRun = 0;
      long time = 0;
      int sample = 0;
      for (int chunk = 1; chunk <= chunks && sample < count; chunk++) {
        // Moves to the next stsc entry once its first chunk has been reached, so chunks take the
        // samples-per-chunk count of the entry they fall under.
        if (chunkRun + 1 < i32(file, stsc - 4) && i32(file, stsc + (chunkRun + 1) * 12) <= chunk) {
          chunkRun++;
        }
        // Samples within a chunk sit back to back, so each one's offset is the chunk offset plus
        // the sizes before it.
        long offset = i32(file, stco + 4 + (chunk - 1) * 4) & 0xffffffffL;
        for (int s = i32(file, stsc + 4 + chunkRun * 12); s > 0 && sample < count; s--, sample++) {
          int size = i32(file, stsz) != 0 ? i32(file, stsz) : i32(file, stsz + 8 + sample * 4);
          // The time stored is the sample's start, converted to µs before its own delta is added.
          table[sample] = new long[] {offset, size, time * 1_000_000L / timescale};
          offset += size;
          // Runs of stts whose count is used up are skipped, so every sample takes its delta from
          // the run it falls in.
          while (left == 0) {
            left = i32(file, stts + (++run) * 8);
          }
          time += i32(file, stts + 4 + run * 8);
          left--;
        }
      }
      formats.add(format);
      samples.add(table);
    }

    @Implementation
    @Override
    protected int getTrackCount() {
      return formats.size();
    }

    @Implementation
    @Override
    protected MediaFormat getTrackFormat(int index) {
      return formats.get(index);
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
      selected = index;
      next = 0;
    }

    @Implementation
    @Override
    protected int getSampleTrackIndex() {
      // Gives -1 when no track is selected or every sample of it has been read.
      return selected >= 0 && next < samples.get(selected).length ? selected : -1;
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
      if (getSampleTrackIndex() < 0) {
        return -1;
      }
      long[] sample = samples.get(selected)[next];
      // The sample is copied at offset into the buffer, and the buffer is then set to cover just
      // that sample.
      buffer.clear();
      buffer.position(offset);
      buffer.put(file, (int) sample[0], (int) sample[1]);
      buffer.limit(offset + (int) sample[1]).position(offset);
      return (int) sample[1];
    }

    @Implementation
    protected long getSampleTime() {
      return getSampleTrackIndex() < 0 ? -1 : samples.get(selected)[next][2];
    }

    @Implementation
    protected int getSampleFlags() {
      // Every sample is reported as a sync sample.
      return getSampleTrackIndex() < 0 ? -1 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    @Override
    protected boolean advance() {
      // advance returns false once the selected track is exhausted.
      next++;
      return getSampleTrackIndex() >= 0;
    }
  }
}
