package com.torneno.type.cdt.value;

/**
 * One auto-suggestion offered to the expression editor: the text to insert, its label and its kind.
 */
public class ExpressionSuggestion {
  private final String name;
  private final String displayText;
  private final String type;

  public ExpressionSuggestion(String name, String displayText, String type) {
    this.name = name;
    this.displayText = displayText;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getDisplayText() {
    return displayText;
  }

  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    return name;
  }
}
