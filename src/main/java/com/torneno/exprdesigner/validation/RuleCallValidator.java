/*
 * Checks a rule-call tree node and throws on the first failure. With the SYS domain the rule must
 * be a known system rule, and otherwise a known user rule. Positional arguments must not outnumber
 * the rule's documented inputs.
 */
package com.torneno.exprdesigner.validation;

import com.torneno.core.expr.Domain;
import com.torneno.exprdesigner.ExpressionDocumentationReader;
import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.exprdesigner.exception.InvalidRuleException;
import com.torneno.exprdesigner.exception.TooManyRuleParametersException;
import com.torneno.process.expression.ExpressionRuntimeException;

final class RuleCallValidator implements NodeValidator
{
  private ExpressionDocumentationReader docReader;

  public RuleCallValidator(ExpressionDocumentationReader docReader)
  {
    this.docReader = docReader;
  }

  @Override
  public void validate(TreeNodeReader node) throws ExpressionRuntimeException
  {
    if (!doesCalledRuleExist(node))
    {
      throw new InvalidRuleException(node);
    }
    if (isRuleCalledWithTooManyParameters(node))
    {
      throw new TooManyRuleParametersException(node, getSignatureParameterCount(node)); 
    }
  }

  private boolean isRuleCalledWithTooManyParameters(TreeNodeReader node)
  {
    // Calls written with explicit keywords skip the count check entirely.
    if (node.hasExplicitKeywords())
    {
      return false;
    }
    int signatureParameterCount = getSignatureParameterCount(node);
    int calledParameterCount = node.getTreeChildCount();
    // A rule with two inputs called with three children fails, while one or two children pass.
    return calledParameterCount > signatureParameterCount;
  }

  protected int getSignatureParameterCount(TreeNodeReader node)
  {
    int signatureParameterCount = 0;
    // The node's domain picks which input list is counted, in the same way the existence check
    // below picks system or user rules.
    if (node.hasDomain(Domain.SYS))
    {
      signatureParameterCount = docReader.getSystemRuleInputNames(node.getNodeName()).length;
    }
    else
    {
      signatureParameterCount = docReader.getUserRuleInputNames(node.getNodeName()).length;
    }
    return signatureParameterCount;
  }
  
  /**
   * Static helpers of the reader class decide existence, so the docReader instance is not
   * consulted here.
   */
  private static boolean doesCalledRuleExist(TreeNodeReader node)
  {
    if (node.hasDomain(Domain.SYS))
    {
      return ExpressionDocumentationReader.isSystemRule(node.getNodeName());
    }
    return ExpressionDocumentationReader.isUserRule(node.getNodeName());
  }

}
