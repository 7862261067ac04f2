/*
 * Enum of presentation styles, each keeping the set of SpecialType values registered to it through
 * addSpecialType.
 */
package com.bq.camera3.photos;

import java.util.HashSet;
import java.util.Set;

/**
 * How Google Photos presents a special type; reported in the "configuration" column of the
 * special type attributes query. Each configured SpecialType registers itself here.
 */
public enum SpecialTypeConfiguration {
  /**
   * The type is shown as a badge on the media item.
   */
  BADGE;

  /**
   * A HashSet, not an EnumSet: the types register while SpecialType itself is still being
   * initialized.
   */
  private final Set<SpecialType> specialTypes = new HashSet<>();

  void addSpecialType(SpecialType specialType) {
    // A set, so a type registered twice is kept once.
    specialTypes.add(specialType);
  }
}
