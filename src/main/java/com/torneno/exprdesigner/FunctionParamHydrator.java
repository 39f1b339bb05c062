/*
 * Builds the parse model child for one named parameter of a function node held as parent by the
 * base class. When the tree supplies an input, that input is wrapped as a RULE_INPUT element named
 * after the parameter. When the input is absent, a null placeholder is produced by
 * ArtificialParseModelGenerator at a path taken from the parameter's 1-based keyword position.
 * setInputTypeForNode stores an input type on the parent's context, keyed by node.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Tree;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Used for constructing {@link ParseModel}s that represent the children of a {@link TreeType#FUNCTION} type {@link Tree}
 */
public class FunctionParamHydrator extends BaseParamParseModelHydrator {
  private ArtificialParseModelGenerator nodeGenerator;
  private ExpressionDocumentationReader docService;

  public FunctionParamHydrator(ExpressionDocumentationReader docService, ArtificialParseModelGenerator nodeGenerator, TreeModelConversion function) {
    super(function);
    this.docService = docService;
    this.nodeGenerator = nodeGenerator;
  }

  public EagerParseModel.Builder buildChild(String paramName, Tree functionInput, ParseModelDetailsVisitor[] onNodeCreation) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(paramName), "Parameter paramName shouldn't be null or empty." );
    EagerParseModel.Builder childBuilder;
    // A null input means the parameter was left out of the expression, so a placeholder is
    // generated instead.
    if (functionInput == null) {
      childBuilder = generateFunctionInputBuilder(paramName, onNodeCreation);
    } else {
      childBuilder = getFunctionInputBuilder(paramName, functionInput, onNodeCreation);
    }
    return childBuilder;
  }

  private EagerParseModel.Builder getFunctionInputBuilder(String inputName, Tree functionInput, ParseModelDetailsVisitor[] onNodeCreation) {
    Preconditions.checkNotNull(functionInput, "Parameter functionInput should not be null.");
    Preconditions.checkNotNull(inputName, "Parameter inputName should not be null.");
    return getBuilder(functionInput, onNodeCreation).setElementType(ParseModelElementType.RULE_INPUT).setElementName(inputName);
  }

  private EagerParseModel.Builder generateFunctionInputBuilder(String paramName, ParseModelDetailsVisitor[] onNodeCreation) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(paramName), "Parameter paramName shouldn't be null or empty." );
    String parentName;
    Object[] childPath = null;
    parentName = parent.getNodeReader().getNodeName();
    // The index is 1-based and is 0 when the parameter name is not among the function's inputs.
    int childIndex = docService.getIndexForKeyword(parentName, paramName);

    // The reader reports the unlimited parameter of with and load as FIRST; here parameter 4 of
    // with becomes index 2.
    if (isWithOrLoadFunction())
    {
      //for 'with' and 'load' the index is capped at 2: 1, 2, 2, 2, ...
      childIndex = Math.min(childIndex, 2);
    }
    childPath = ArtificialParseModelGenerator.makeChildPath(parent.getPath(), childIndex);
    // Falls back to FN when the parent has no domain, which matches the reader's handling of a
    // null domain.
    Domain domain = parent.hasDomain() ? parent.getDomain() : Domain.FN;
    return nodeGenerator.createNullRuleInputBuilder(parentName, paramName, ParseModelNodeSubtype.FUNCTION, domain, childPath, onNodeCreation);
  }

  private boolean isWithOrLoadFunction() {
    // The parent must be unlimited and named with or load, ignoring case.
    return parent.isUnlimited() && (ExpressionDocumentationReader.LOAD_FN.equalsIgnoreCase(parent.getName()) ||
                                    ExpressionDocumentationReader.WITH_FN.equalsIgnoreCase(parent.getName()));
  }

  public void setInputTypeForNode(Tree node, long typeId) {
    // Stores the type on the parent keyed by node, so it is recorded against each input
    // separately.
    parent.setContextVariable(ConversionContextVariable.INPUT_TYPE, node, typeId);
  }
}
