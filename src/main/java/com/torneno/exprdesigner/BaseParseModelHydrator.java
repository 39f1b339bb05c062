/*
 * Shared base for hydrators that turn an expression Tree node into an EagerParseModel. build is
 * final: a subclass supplies build0, then every visitor in the given array updates the new model
 * in array order. The protected helpers classify a node (rule call, function call, null or boolean
 * constant, local variable declaration). getChildPath derives the model path of a child from its
 * parent, using the parent's keyword or the child's index as the last step.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.fn.info.Null;
import com.torneno.core.expr.fn.logical.False;
import com.torneno.core.expr.fn.logical.True;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.FunctionRepository;
import com.torneno.core.expr.tree.SpecialFunction;
import com.google.common.base.Preconditions;

public abstract class BaseParseModelHydrator implements ParseModelHydrator
{
  protected final ExpressionDocumentationReader docReader;

  public BaseParseModelHydrator(ExpressionDocumentationReader docReader) {
    this.docReader = docReader;
  }

  @Override
  public final EagerParseModel build(
    TreeModelConversion parent, Tree node,
    ParseModelDetailsVisitor[] onNodeCreation)
  {
    // The visitor array is required, but an empty array is allowed and simply skips the updates.
    Preconditions.checkNotNull(onNodeCreation, "The node creation updates must not be null");

    EagerParseModel parseModel = build0(parent, node, onNodeCreation);

    // Visitors run after build0 returns, on the finished model, so each one sees any details set
    // by the visitors before it.
    for (ParseModelDetailsVisitor update: onNodeCreation)
    {
      update.updateDetails(parseModel);
    }
    return parseModel;
  }

  /**
   * @param parent
   *          the parent node, or {@code null} if this node is at the top of a tree
   * @param node
   *          the Tree representation for the node to be processed
   * @param onNodeCreation
   *          updates to perform on the node being built
   * @return the parse model
   */
  protected abstract EagerParseModel build0(
    TreeModelConversion parent, Tree node,
    ParseModelDetailsVisitor[] onNodeCreation);

  public static boolean isFunctionInSysDomain(String ruleName) {
    // The name is lowercased before the SYS-domain lookup, so "Sum" and "sum" resolve alike; a
    // null name throws NullPointerException.
    return FunctionRepository.getFunction(new Id(Domain.SYS, ruleName.toLowerCase())) != null;
  }

  protected Object[] getChildPath(TreeModelConversion parent, Tree child) {
    // If parent is keyworded, we need to look up the keyword associated with the path.
    if (parent == null) {
      // A node with no parent is the root and gets an empty path.
      return new Object[0];
    }
    else {
      TreeNodeReader reader = parent.getNodeReader();
      // Keyworded parents extend their path with the child's keyword name, which needs the
      // documentation reader; others extend it with the child's positional index.
      if (parent.isKeyworded()) {
        return ArtificialParseModelGenerator.makeChildPath(parent.getPath(), reader.getKeywordForChild(docReader, child));
      }
      else {
        return ArtificialParseModelGenerator.makeChildPath(parent.getPath(), reader.getIndexForChild(child));
      }
    }
  }

  protected ParseModelHydratorContainer getHydratorsContainer() {
    return ParseModelFactory.FACTORY;
  }

  protected boolean hasInputs(TreeNodeReader reader, Domain domain) {
    // True when the reader reports at least one keyword for the node; this overload looks them up
    // in the given domain.
    return reader.getAllNodeKeywords(docReader, domain).length > 0;
  }

  protected boolean hasInputs(Tree node) {
    TreeNodeReader reader = TreeNodeReader.create(node);
    return reader.getAllNodeKeywords(docReader).length > 0;
  }

  protected boolean isRule(Tree node) {
    TreeNodeReader reader = TreeNodeReader.create(node);
    // A node in the FN domain is never a rule; otherwise it is one if the call is an explicit
    // freeform rule call or the documentation reader knows its name.
    return !reader.hasDomain(Domain.FN) && (reader.isExplicitFreeformRuleCall() || docReader.doesRuleExist(reader.getNodeName()));
  }

  protected static Evaluable getCalledFunction(Tree node) {
    TreeNodeReader reader = TreeNodeReader.create(node);
    return FunctionRepository.getFunction(reader.getNodeName());
  }

  protected static boolean isFunctionCall(Tree node) {
    return node instanceof FunctionCall;
  }

  protected static boolean isSpecialFunction(Tree node) {
    return node instanceof SpecialFunction;
  }

  protected static boolean isNullFunction(Evaluable function) {
    return function instanceof Null;
  }

  protected static boolean isNullConstant(Tree node, Evaluable function) {
    // Only a Null call without arguments counts: a null or empty body.
    return isNullFunction(function) && (node.getBody() == null || node.getBody().length == 0);
  }

  protected static boolean isLogicalConstant(Evaluable function) {
    return function instanceof True || function instanceof False;
  }

  protected static boolean isNodeLocalVariableDeclaration(TreeModelConversion parent, Tree child) {
    // Always false for a root node or a list parent; otherwise the parent's reader decides.
    return parent != null && !parent.isList() && parent.getNodeReader().isChildVariableDeclaration(child);
  }
}
