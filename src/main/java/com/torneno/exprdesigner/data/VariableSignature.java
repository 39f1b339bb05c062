/*
 * Pairs a variable definition name with a Type. The constructor parses the name as a definition in
 * the given domain. It rejects names that fail to parse or whose resolved domain differs from the
 * given one. Every VariableId method then delegates to the parsed VariableExpression, so these
 * getters never hit the invalid sentinel.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.google.common.base.Preconditions;

public class VariableSignature implements VariableId {

  private static final String INVALID_EXPRESSION_DOMAIN = "Invalid expression name: %s. The given domain (%s) and variable expression domain (%s) did not match.";
  private static final String INVALID_EXPRESSION = "Invalid variable name: %s. Cannot create variable.";

  private final VariableExpression variable;
  private final Type type;

  public VariableSignature(Domain domain, String expressionName, Type type) {
    Preconditions.checkNotNull(domain);
    Preconditions.checkNotNull(type);

    VariableExpression variableDefinition = VariableExpression.createVariableDefinition(domain, expressionName);
    // This check must come before the domain check, because getDomain on an invalid definition
    // throws IllegalStateException rather than IllegalArgumentException.
    Preconditions.checkArgument(variableDefinition.isValidVariable(), INVALID_EXPRESSION, expressionName);
    // A plain name takes the given domain and passes. A name already prefixed with a different
    // domain keeps that prefix, so it fails here with IllegalArgumentException.
    Preconditions.checkArgument(
        domain.isDomain(variableDefinition.getDomain()),
        INVALID_EXPRESSION_DOMAIN,
        expressionName,
        domain.getDomainName(),
        variableDefinition.getDomain().getDomainName());
    this.variable = variableDefinition;
    this.type = type;
  }

  @Override
  public Domain getDomain() {
    return variable.getDomain();
  }

  @Override
  public String getName() {
    return variable.getName();
  }

  @Override
  public String getNameWithDomain() {
    return variable.getNameWithDomain();
  }

  @Override
  public String getExpressionWithDomain() {
    return variable.getExpressionWithDomain();
  }

  @Override
  public String getExpressionableName() {
    return variable.getExpressionableName();
  }

  @Override
  public String toString() {
    return variable.toString();
  }

  public Type getType() {
    return type;
  }
}
