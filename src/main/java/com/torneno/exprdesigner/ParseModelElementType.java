/*
 * Enumerates the kinds of position a parse model element occupies. Each kind carries a lowercase
 * name that `toString` returns and `fromName` matches case-insensitively.
 */
package com.torneno.exprdesigner;

public enum ParseModelElementType {
  RULE_INPUT("ruleinput"),
  LIST_ITEM("listitem"),
  DICTIONARY_ENTRY("dictionaryentry");

  private final String name;

  private ParseModelElementType(String name) {
    this.name = name;
  }

  /**
   * Throws `IllegalArgumentException` when nothing matches. A null name also throws, since
   * `equalsIgnoreCase` returns false for null.
   */
  public static ParseModelElementType fromName(String name) {
    ParseModelElementType[] elementTypes = values();
    for (ParseModelElementType elementType : elementTypes) {
      if (elementType.name.equalsIgnoreCase(name)) {
        return elementType;
      }
    }

    throw new IllegalArgumentException("Unable to find ParseModelElementType value matching " + name);
  }

  @Override
  public String toString() {
    return name;
  }
}
