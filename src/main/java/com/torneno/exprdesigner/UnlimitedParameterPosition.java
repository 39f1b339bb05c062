package com.torneno.exprdesigner;

import com.google.common.base.Strings;

/**
 * Where a function's unlimited (repeating) parameters sit among its parameters: NONE, ALL (its
 * only parameter repeats), or the FIRST, MIDDLE or LAST parameter.
 */
public enum UnlimitedParameterPosition {
  NONE("none"),
  ALL("all"),
  FIRST("first"),
  MIDDLE("middle"),
  LAST("last");

  private final String name;

  private UnlimitedParameterPosition(String name) {
    this.name = name;
  }

  /**
   * Matching ignores case. Null or empty gives null (the stored form of "not set"); an unknown
   * name throws IllegalArgumentException.
   */
  public static UnlimitedParameterPosition fromName(String name) {
    if (Strings.isNullOrEmpty(name)) {
      return null;
    }
    for (UnlimitedParameterPosition position : values()) {
      if (position.name.equalsIgnoreCase(name)) {
        return position;
      }
    }
    throw new IllegalArgumentException("Unable to find UnlimitedParameterPosition value matching " + name);
  }

  @Override
  public String toString() {
    return name;
  }
}
