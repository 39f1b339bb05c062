package com.torneno.suiteapi.expression;

/**
 * A parameter of a documented function: its name, the id of its type, and whether it takes any
 * number of arguments.
 */
public class FunctionParameter {
  private final String name;
  private final Long type;
  private final boolean unlimited;

  public FunctionParameter(String name, Long type, boolean unlimited) {
    this.name = name;
    this.type = type;
    this.unlimited = unlimited;
  }

  public String getName() {
    return name;
  }

  /** The type id. */
  public Long getType() {
    return type;
  }

  public boolean isUnlimited() {
    return unlimited;
  }
}
