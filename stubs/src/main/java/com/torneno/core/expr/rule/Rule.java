// Stand-in for the platform's rule store: a rule as the store describes it to the expression core.
package com.torneno.core.expr.rule;

import com.torneno.core.expr.portable.Type;

/**
 * A rule that expressions can call: a user rule (rule!name) or a system rule (a!name), with the
 * names and types of its inputs.
 */
public class Rule {
  private final String name;
  private final String[] parameterNames;
  private final Type[] parameterTypes;
  private final boolean system;

  /**
   * @param parameterNames the input names, or null for a rule without inputs
   * @param parameterTypes the input types, in the order of the names
   */
  public Rule(String name, String[] parameterNames, Type[] parameterTypes, boolean system) {
    this.name = name;
    this.parameterNames = parameterNames;
    this.parameterTypes = parameterTypes;
    this.system = system;
  }

  /** The name as the rule was defined, in its original case. */
  public String getOriginalName() {
    return name;
  }

  /** The input names, or null if the rule has no inputs. */
  public String[] getParameterName() {
    return parameterNames;
  }

  /** The input types, in the order of {@link #getParameterName()}. */
  public Type[] getParameterType() {
    return parameterTypes;
  }

  public boolean isSystem() {
    return system;
  }
}
