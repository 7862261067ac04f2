/*
 * Runs an I420 image through the JPEG path: encode with YuvTransformsKt.toJpg2, turn the JPEG a
 * quarter clockwise with transform4, then decode it back to I420 with toYuv. Each suspending step
 * runs inside runBlocking, and one pool supplies the memory for the input and every result. A
 * half-bright, half-dark test image makes the turn visible as a bright top and a dark bottom in
 * the decoded planes.
 */
package com.bq.ralrator.image.jpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bq.ralrator.image.yuv.YuvImage2;
import com.bq.ralrator.image.yuv.YuvTransformsKt;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.SlicedMemoryPool;
import com.ralrator.image.EmptyImageContext;

import java.nio.ByteBuffer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * I420 to JPEG, a lossless quarter turn of the JPEG and back to I420, through turbojpeg-lib.
 */
@RunWith(RobolectricTestRunner.class)
public class JpgTransformTest {

  private final SlicedMemoryPool pool =
      new SlicedMemoryPool(new int[0], true, Integer.MAX_VALUE, true, 400, true, false);

  @Test
  public void encodesRotatesAndDecodes() throws InterruptedException {
    // 64x48, bright left half and dark right half, grey chroma.
    MemoryBlock block = pool.allocate(64 * 48 * 3 / 2);
    // Layout is I420: a 64x48 Y plane, then the 32x24 U and V planes, 3072 + 768 + 768 = 4608
    // bytes in all.
    ByteBuffer data = block.getUsableBuffer();
    // Luma is 200 in columns 0 to 31 and 50 in columns 32 to 63; i % 64 is the column.
    for (int i = 0; i < 64 * 48; i++) data.put(i, (byte) (i % 64 < 32 ? 200 : 50));
    for (int i = 64 * 48; i < 64 * 48 * 3 / 2; i++) data.put(i, (byte) 128);
    YuvImage2 yuv = YuvImage2.create(64, 48, block, EmptyImageContext.INSTANCE);

    JpgImage jpg = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, c) -> YuvTransformsKt.toJpg2(yuv, 90, pool, c));
    // A JPEG begins with the start-of-image marker 0xFFD8; the mask compares the signed short as
    // an unsigned value.
    assertEquals(0xFFD8, jpg.getBlock().getUsableBuffer().getShort(0) & 0xFFFF);
    // The encoded size must stay under the bound JpgJNI gives for a 64x48 I420 input.
    assertTrue(jpg.getDataSize() < JpgJNI.maxYuvI420ToJpgSize(64, 48));

    JpgImage rotated = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, c) -> JpgTransformKtKt.transform4(jpg, Orientation.ROTATE_90, pool, c));
    YuvImage2 back = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, c) -> JpgTransformKtKt.toYuv(rotated, pool, c));
    // The quarter turn swaps the sides, so 64x48 becomes 48x64.
    assertEquals(48, back.getWidth());
    assertEquals(64, back.getHeight());
    // A quarter turn clockwise puts the bright left half on top.
    ByteBuffer y = back.getYBuffer();
    // In the 48-wide result, row 10 and row 54 at column 24 lie in the top and bottom halves; the
    // delta of 4 leaves room for JPEG's lossy encoding.
    assertEquals(200, y.get(10 * 48 + 24) & 0xFF, 4);
    assertEquals(50, y.get(54 * 48 + 24) & 0xFF, 4);
    assertEquals(128, back.getUBuffer().get(100) & 0xFF, 4);
  }
}
