package com.torneno.type.cdt.value.autogen;

/**
 * The values of the unlimited parameter position field of a ParseModel record.
 */
public enum ParseModelUnlimitedParameterPosition {
  NONE("none"),
  ALL("all"),
  FIRST("first"),
  MIDDLE("middle"),
  LAST("last");

  private final String value;

  private ParseModelUnlimitedParameterPosition(String value) {
    this.value = value;
  }

  /** The stored form of the constant. */
  public String value() {
    return value;
  }

  /** The constant stored as that text; throws IllegalArgumentException for any other text. */
  public static ParseModelUnlimitedParameterPosition fromValue(String value) {
    for (ParseModelUnlimitedParameterPosition constant : values()) {
      if (constant.value.equals(value)) {
        return constant;
      }
    }
    throw new IllegalArgumentException("No ParseModelUnlimitedParameterPosition stored as " + value);
  }
}
