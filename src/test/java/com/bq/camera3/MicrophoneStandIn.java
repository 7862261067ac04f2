/*
 * install makes every AudioRecord the app opens read from one instance per record, which is found
 * again through a weak map. readInShortArray paces reads by the wall clock. The first read starts
 * the clock, and a read of n frames returns only once (frames + n) / rate seconds have passed
 * since then. A non-blocking read returns 0 until that time.
 */
package com.bq.camera3;

import android.media.AudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the phone's microphone behind AudioRecord (Robolectric's gives every read at once,
 * so a recording loop would write as fast as the host runs): it hears a 440 Hz tone and gives its
 * 16-bit samples at the record's rate and channel count as time passes; a blocking read waits until
 * the samples it asks for have been heard.
 */
public class MicrophoneStandIn implements ShadowAudioRecord.AudioRecordSource {

  private static final Map<AudioRecord, MicrophoneStandIn> HEARD =
      Collections.synchronizedMap(new WeakHashMap<>());

  private final int rate;
  private final int channels;
  /**
   * start is -1 until the first read. frames counts frames given so far, which paces reads and
   * keeps the tone's phase continuous between them.
   */
  private long start = -1;
  private long frames;

  private MicrophoneStandIn(AudioRecord record) {
    rate = record.getSampleRate();
    channels = record.getChannelCount();
  }

  /** Each AudioRecord the app opens listens to the microphone. */
  static void install() {
    ShadowAudioRecord.setSourceProvider(record -> HEARD.computeIfAbsent(record, MicrophoneStandIn::new));
  }

  @Override
  public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
    if (start < 0) {
      start = System.nanoTime();
    }
    // size counts shorts across all channels, so count is frames, and any remainder of an odd
    // split is left unfilled. Example: at 8000 Hz mono, a first read of 800 shorts waits until 100
    // ms after the start.
    int count = size / channels;
    long wait = start + (frames + count) * 1_000_000_000L / rate - System.nanoTime();
    if (wait > 0) {
      if (!blocking) {
        return 0;
      }
      try {
        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        // An interrupted read returns 0 with the interrupt flag restored, and frames does not
        // advance.
        return 0;
      }
    }
    for (int i = 0; i < count; i++) {
      short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frames + i) / rate));
      for (int c = 0; c < channels; c++) {
        data[offset + i * channels + c] = sample;
      }
    }
    frames += count;
    return count * channels;
  }
}
