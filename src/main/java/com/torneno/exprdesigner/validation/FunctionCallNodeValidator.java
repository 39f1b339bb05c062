/*
 * Checks a function-call tree node in two steps and throws on the first that fails. The named
 * function must be found through the documentation reader or the system-domain table. The number
 * of child nodes must not exceed the function's documented inputs, unless the function takes
 * unlimited parameters.
 */
package com.torneno.exprdesigner.validation;

import com.torneno.core.expr.Domain;
import com.torneno.exprdesigner.BaseParseModelHydrator;
import com.torneno.exprdesigner.ExpressionDocumentationReader;
import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.exprdesigner.exception.InvalidFunctionException;
import com.torneno.exprdesigner.exception.TooManyFunctionParametersException;

final class FunctionCallNodeValidator implements NodeValidator
{
  private final ExpressionDocumentationReader docReader;
  
  public FunctionCallNodeValidator(ExpressionDocumentationReader docReader)
  {
    this.docReader = docReader;
  }

  @Override
  public void validate(TreeNodeReader node)
  {
    if (!doesFunctionExist(node))
    {
      throw new InvalidFunctionException(node); 
    }
    if (isCalledWithTooManyParameters(node))
    {
      // The exception carries the documented input count, and it is reached only after the
      // existence check has passed.
      throw new TooManyFunctionParametersException(node, docReader.getFunctionInputNames(node.getNodeName()).length); 
    }
  }
  
  private boolean isCalledWithTooManyParameters(TreeNodeReader nodeReader)
  {
    // The unlimited-parameter lookup always uses the FN domain, whatever domain the node has.
    if (docReader.functionHasUnlimitedParameters(Domain.FN, nodeReader.getNodeName()))
    {
      return false;
    }
    int signatureParameterCount = docReader.getFunctionInputNames(nodeReader.getNodeName()).length;
    int callParameterCount = nodeReader.getTreeChildCount();
    // Fewer arguments than inputs pass: two documented inputs with three children fails, and two
    // children passes.
    return signatureParameterCount < callParameterCount;
  }

  /**
   * The RULE domain matches no functions. The SYS domain matches functions
   * that belong to the sys domain. All other domains are looked up as
   * functions.
   */
  private boolean doesFunctionExist(TreeNodeReader reader)
  {
    if (reader.hasDomain(Domain.RULE))
    {
      // never a function call
      return false;
    }
    else if (reader.hasDomain(Domain.SYS)
        && BaseParseModelHydrator.isFunctionInSysDomain(reader.getNodeName()))
    {
      return true;
    }
    else if (!reader.hasDomain(Domain.FN))
    {
      // A SYS node whose name is not a sys-domain function also falls through to this FN-domain
      // lookup.
      return docReader.doesFunctionExist(
          Domain.FN, reader.getNodeName());  
    }
    return docReader.doesFunctionExist(reader.getNodeName());  
  }
}
