/*
 * Exercises SlicedMemoryPool on a single 1000-byte slice: filling and freeing it, writing into
 * blocks and shrinking them, CoroutineRunner's release of blocks, and suspending allocations that
 * wait for space. A suspending allocation is run on a single-thread executor through runBlocking,
 * so the test thread can free space or watch the wait time out. JUnit creates a new instance per
 * test, so each test gets its own pool and executor, and tearDown shuts both down.
 */
package com.bq.ralrator.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bq.ralrator.coroutines.CoroutineRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;

/**
 * The pool on plain direct buffers (no native slices): blocks are cut from a slice, released
 * blocks merge back into free space that later allocations reuse, the runner releases only blocks
 * nobody retained, and waiting requests are served once space is freed or fail after their timeout.
 */
public class SlicedMemoryPoolTest {

  /**
   * One 1000-byte slice, so every size in these tests is measured against that total.
   */
  private final SlicedMemoryPool pool =
      new SlicedMemoryPool(new int[] {1000}, false, Integer.MAX_VALUE, true, 400, false, true);
  /**
   * A separate thread lets a blocked suspending allocation wait without holding up the test thread
   * that has to release memory.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  @After
  public void tearDown() {
    // shutdownNow interrupts any allocation still waiting before the pool itself is shut down.
    executor.shutdownNow();
    pool.shutdown();
  }

  private MemoryBlock allocateSuspending(int size, long timeout) throws InterruptedException {
    // runBlocking turns the suspending allocateSuspending into a plain blocking call; the null
    // argument is passed to it as it is.
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, continuation) -> pool.allocateSuspending(size, timeout, null, continuation));
  }

  @Test
  public void releasedBlocksMergeAndAreReused() {
    MemoryBlock a = pool.allocate(400);
    MemoryBlock b = pool.allocate(600);
    assertEquals(1000, pool.getUsedBytes());
    // tryAllocate returns null on a full pool instead of waiting for space.
    assertNull(pool.tryAllocate(1));

    a.release();
    b.release();
    // The two freed neighbours merge into one free block spanning the slice again.
    assertEquals(0, pool.getUsedBytes());
    assertEquals(1000, pool.getAvailableBytes());

    // A 1000-byte block fits only because the two freed blocks merged into one; left as 400 and
    // 600 they could not hold it.
    assertEquals(1000, pool.allocate(1000).getCapacity());
    assertEquals(1000, pool.getTotalCapacity());
  }

  @Test
  public void blocksAreSeparateRegionsAndShrinkFreesTheTail() {
    MemoryBlock a = pool.allocate(8);
    MemoryBlock b = pool.allocate(8);
    // copyFrom sets the block's limit to the number of bytes copied, so a's limit is 3.
    a.copyFrom(ByteBuffer.wrap(new byte[] {1, 2, 3}));
    b.copyFrom(ByteBuffer.wrap(new byte[] {9}));
    assertEquals(3, a.getLimit());
    assertEquals(1, a.getUsableBuffer().get(0));
    assertEquals(9, b.getUsableBuffer().get(0));

    // Shrinking b from 8 to 2 frees its last 6 bytes, so the pool's use drops from 16 to 10.
    b.shrink(2);
    assertEquals(2, b.getCapacity());
    assertEquals(10, pool.getUsedBytes());
  }

  @Test
  public void runnerReleasesOnlyUnretainedBlocks() throws InterruptedException {
    MemoryBlock kept = pool.allocate(100);
    // The retain is what separates the two blocks: after run, kept is still live with a refCount
    // of 1 while dropped has been recycled.
    kept.retain();
    MemoryBlock dropped = pool.allocate(100);

    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, continuation) -> CoroutineRunner.INSTANCE.run(kept, continuation));
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, continuation) -> CoroutineRunner.INSTANCE.run(dropped, continuation));

    assertFalse(kept.isRecycled());
    assertEquals(1, kept.getRefCount());
    assertTrue(dropped.isRecycled());
    // Only kept's 100 bytes are still in use.
    assertEquals(100, pool.getUsedBytes());
  }

  @Test
  public void waitingRequestIsServedWhenSpaceIsFreed() throws Exception {
    MemoryBlock full = pool.allocate(1000);
    // The slice is full, so this request must wait; 5000 is its timeout.
    Future<MemoryBlock> waiting = executor.submit(() -> allocateSuspending(500, 5000));
    // The sleep gives the request time to start waiting, so the check below sees it still pending.
    Thread.sleep(100);
    assertFalse(waiting.isDone());

    // Releasing the full block frees space, and the waiting request is served 500 bytes.
    full.release();
    assertEquals(500, waiting.get(5, TimeUnit.SECONDS).getCapacity());
  }

  @Test
  public void waitingRequestTimesOut() throws Exception {
    pool.allocate(1000);
    try {
      // With a timeout of 100, the request fails before the 5-second get expires; get wraps the
      // failure in an ExecutionException whose cause is the TimeoutException.
      executor.submit(() -> allocateSuspending(500, 100)).get(5, TimeUnit.SECONDS);
      fail("expected the request to time out");
    } catch (ExecutionException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof TimeoutException);
    }
  }
}
