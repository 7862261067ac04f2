/*
 * Checks YuvImageTransformKtKt.transform, which crops an NV21 image, turns and mirrors it, and
 * writes I420, and then YuvTransformsKt.toNv21 back. Every sample of the source encodes its own
 * position, so the assertions can name the exact source pixel each output pixel must come from.
 * Both suspending calls run inside runBlocking and take their memory from one pool.
 */
package com.bq.ralrator.image.yuv;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.SlicedMemoryPool;

import java.nio.ByteBuffer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NV21 cropped, turned and mirrored into I420, then back to NV21, through libyuv-lib.
 */
@RunWith(RobolectricTestRunner.class)
public class YuvTransformTest {

  private final SlicedMemoryPool pool =
      new SlicedMemoryPool(new int[0], true, Integer.MAX_VALUE, true, 400, true, false);

  @Test
  public void cropRotateMirrorAndBackToNv21() throws InterruptedException {
    // 8x4 NV21: Y(x, y) = 10y + x; chroma 4x2, V(cx, cy) = 60 + 10cy + cx and U = V + 30.
    MemoryBlock block = pool.allocate(8 * 4 * 3 / 2);
    ByteBuffer data = block.getUsableBuffer();
    // Y at row y, column x is 10y + x; i / 8 is the row and i % 8 is the column.
    for (int i = 0; i < 32; i++) data.put(i, (byte) (10 * (i / 8) + i % 8));
    for (int i = 0; i < 8; i++) {
      // NV21 stores V then U interleaved after the Y plane; chroma sample i sits at row i / 4,
      // column i % 4 of the 4x2 chroma grid.
      data.put(32 + 2 * i, (byte) (60 + 10 * (i / 4) + i % 4));
      data.put(33 + 2 * i, (byte) (90 + 10 * (i / 4) + i % 4));
    }
    Nv21Image nv21 = Nv21Image.create(8, 4, block);

    // Crop off two columns, turn a quarter clockwise, then mirror: the 6x4 crop transposed.
    YuvImage2 out = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, c) -> YuvImageTransformKtKt.transform(nv21, new Rect(2, 0, 8, 4), true, 90, pool, c));
    assertEquals(4, out.getWidth());
    assertEquals(6, out.getHeight());
    for (int y = 0; y < 6; y++) {
      for (int x = 0; x < 4; x++) {
        assertEquals(10 * x + 2 + y, out.getYBuffer().get(y * 4 + x));
      }
    }
    // Chroma (1, 2) of the result is chroma (1 + 2, 1) of the source.
    assertEquals(60 + 10 + 3, out.getVBuffer().get(2 * 2 + 1));
    assertEquals(90 + 10 + 3, out.getUBuffer().get(2 * 2 + 1));

    Nv21Image back = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, c) -> YuvTransformsKt.toNv21(out, pool, c));
    // In the NV21 copy, Y row 5, column 3 is still 10*3 + 2 + 5 = 37.
    assertEquals(10 * 3 + 2 + 5, back.getYPlane().get(5 * 4 + 3));
    // The UV plane interleaves V and U, four bytes per chroma row: row 2, column 1 is V at 2*4 +
    // 2, with U at the next byte.
    assertEquals(60 + 10 + 3, back.getUvPlane().get(2 * 4 + 2));
    assertEquals(90 + 10 + 3, back.getUvPlane().get(2 * 4 + 3));
  }
}
