/*
 * Pairs list membership with MemoryBlock reference counts. Adding retains the block, and removing
 * or clearing releases it, so the list holds one reference per entry it added.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.ralrator.memory.MemoryBlock;

import java.util.List;

/**
 * Utility class to manage lists of retainable data.
 */
public class ManagedRefUtil {
  public static void addRef(MemoryBlock retainable, List<MemoryBlock> list) {
    retainable.retain(); // Retain it
    list.add(retainable);
  }

  /**
   * A null or already released block returns early and leaves the list as it was.
   */
  public static void removeRef(MemoryBlock retainable, List<MemoryBlock> list) {
    if (retainable == null || retainable.isReleased()) {
      return;
    }

    retainable.release(); // Release it
    list.remove(retainable);
  }

  /**
   * Entries that are null or already released are skipped. The list is then emptied in full.
   */
  public static void releaseAll(List<MemoryBlock> list) {
    list.stream()
        .filter(ManagedRefUtil::isActive)
        .forEach(MemoryBlock::release); // Release it
    list.clear();
  }

  private static boolean isActive(MemoryBlock retainable) {
    return retainable != null && !retainable.isReleased();
  }
}
