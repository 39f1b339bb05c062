package com.torneno.type.cdt.value.autogen;

/**
 * The values of the element type field of a ParseModel record.
 */
public enum ParseModelElementType {
  RULE_INPUT("ruleinput"),
  LIST_ITEM("listitem"),
  DICTIONARY_ENTRY("dictionaryentry");

  private final String value;

  private ParseModelElementType(String value) {
    this.value = value;
  }

  /** The stored form of the constant. */
  public String value() {
    return value;
  }

  /** The constant stored as that text; throws IllegalArgumentException for any other text. */
  public static ParseModelElementType fromValue(String value) {
    for (ParseModelElementType constant : values()) {
      if (constant.value.equals(value)) {
        return constant;
      }
    }
    throw new IllegalArgumentException("No ParseModelElementType stored as " + value);
  }
}
