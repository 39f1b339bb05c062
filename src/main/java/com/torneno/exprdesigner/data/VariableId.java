package com.torneno.exprdesigner.data;

import com.torneno.core.expr.Domain;

/**
 * Common view of a variable's domain and name, implemented by parsed expressions and by typed
 * signatures.
 */
public interface VariableId {
  Domain getDomain();

  /**
   * Returns the name of the variable, without its domain.
   * 
   * @return the name of the variable
   */
  String getName();

  String getNameWithDomain();

  String getExpressionableName();

  /**
   * Returns the expression of the variable including its domain.
   * 
   * @return the expression of the variable
   */
  String getExpressionWithDomain();
}
