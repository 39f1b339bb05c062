package com.torneno.type.cdt.value.autogen;

/**
 * The values of the node type field of a ParseModel record.
 */
public enum ParseModelNodeType {
  POSITIONAL("positional"),
  KEYWORDED("keyworded"),
  LITERAL("literal"),
  EXPRESSION("expression");

  private final String value;

  private ParseModelNodeType(String value) {
    this.value = value;
  }

  /** The stored form of the constant. */
  public String value() {
    return value;
  }

  /** The constant stored as that text; throws IllegalArgumentException for any other text. */
  public static ParseModelNodeType fromValue(String value) {
    for (ParseModelNodeType constant : values()) {
      if (constant.value.equals(value)) {
        return constant;
      }
    }
    throw new IllegalArgumentException("No ParseModelNodeType stored as " + value);
  }
}
