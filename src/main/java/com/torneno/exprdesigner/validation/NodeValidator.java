package com.torneno.exprdesigner.validation;

import com.torneno.exprdesigner.ExpressionDocumentationReader;
import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.process.expression.ExpressionRuntimeException;

public interface NodeValidator
{
  /**
   * The factory's constructor is private, so this shared instance is the only way to obtain
   * validators.
   */
  static final NodeValidatorFactory FACTORY = new NodeValidatorFactory();
  
  /**
   * Verifies the node being validated does not contain any errors. If it does, a runtime exception 
   * will be thrown with details about the error being thrown.
   */
  void validate(TreeNodeReader node) throws ExpressionRuntimeException;
  
  /**
   * Returns validators typed as NodeValidator, so callers never depend on the package-private
   * implementations.
   */
  static final class NodeValidatorFactory
  {
    private NodeValidatorFactory()
    {
      ; // utility factory class
    }
    
    public NodeValidator createFunctionCallValidator(ExpressionDocumentationReader docReader)
    {
      return new FunctionCallNodeValidator(docReader);
    }

    public NodeValidator createRuleCallValidator(ExpressionDocumentationReader docReader)
    {
      return new RuleCallValidator(docReader);
    }
  }
}
