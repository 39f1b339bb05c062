package com.torneno.suiteapi.expression;

import com.torneno.core.expr.Domain;

/**
 * The documentation of a function: its domain, name and parameters.
 */
public class Function {
  private final Domain domain;
  private final String name;
  private final FunctionParameter[] parameters;

  public Function(Domain domain, String name, FunctionParameter[] parameters) {
    this.domain = domain;
    this.name = name;
    this.parameters = parameters;
  }

  public Domain getDomain() {
    return domain;
  }

  public String getName() {
    return name;
  }

  public FunctionParameter[] getFunctionParameters() {
    return parameters;
  }

  /** True if one of the parameters takes any number of arguments. */
  public boolean isUnlimitedParameters() {
    for (FunctionParameter parameter : parameters) {
      if (parameter.isUnlimited()) {
        return true;
      }
    }
    return false;
  }
}
