/*
 * Checks that a pool built on native slices cuts its blocks from one direct buffer of the slice's
 * size, that data written to a block lands in that buffer at the block's offset, and that shutting
 * the pool down leaves it with no capacity.
 */
package com.bq.ralrator.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pool on native slices (memory-lib's malloc'd direct buffers). Under Robolectric, like the
 * app, so the library loads in the sandbox's class loader that the app's own tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSliceTest {

  @Test
  public void blocksAreCutFromNativeMemoryAndFreedWithThePool() {
    // The pool has one 1000-byte slice.
    SlicedMemoryPool pool =
        new SlicedMemoryPool(new int[] {1000}, false, Integer.MAX_VALUE, true, 400, true, true);
    // 400 and 600 bytes fill the slice exactly, with a at offset 0 and b at offset 400.
    MemoryBlock a = pool.allocate(400);
    MemoryBlock b = pool.allocate(600);
    ByteBuffer slice = a.getSlice().getBuffer();
    assertTrue(slice.isDirect());
    assertEquals(1000, slice.capacity());
    a.copyFrom(ByteBuffer.wrap(new byte[] {1, 2, 3}));
    b.copyFrom(ByteBuffer.wrap(new byte[] {9}));
    // The blocks are views of the malloc'd slice: what they hold is in its memory.
    assertEquals(3, slice.get(2));
    assertEquals(9, slice.get(400));

    a.release();
    b.release();
    // With both blocks released, one block can take the whole 1000 bytes again.
    assertEquals(1000, pool.allocate(1000).getCapacity());
    // Releases the slice, which hands its memory back to free() once.
    pool.shutdown();
    assertEquals(0, pool.getTotalCapacity());
  }
}
