package com.google.android.lens.processing;

/**
 * Contract for displaying progress.
 */
public interface ProgressContract {
  /**
   * Represents a progress mode.
   */
  enum ProgressMode {
    /**
     * The identifiers are fixed integers, independent of ordinal(), so reordering the constants
     * keeps them stable.
     */
    INDETERMINATE(1),
    DETERMINATE(2);

    /**
     * Callers should exchange this value rather than ordinal().
     */
    private final int identifier;

    ProgressMode(int identifier) {
      this.identifier = identifier;
    }

    /**
     * Gets the identifier representing this ProgressMode.
     */
    public int getIdentifier() {
      return identifier;
    }
  }
}
