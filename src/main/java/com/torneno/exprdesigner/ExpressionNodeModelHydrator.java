/*
 * Builds EXPRESSION-type parse model nodes from a Tree, and accepts every node it is offered.
 * build0 reads the node through a TreeNodeReader and sets the value text, the prepended and
 * appended tokens, and the child path taken from the parent. When the parent is keyworded and this
 * child was written with an explicit keyword, the assignment tokens move into the prepended tokens
 * instead of the value.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Used to reconstruct {@link ParseModel}s from existing {@link Tree}s.
 */
public class ExpressionNodeModelHydrator extends BaseParseModelHydrator {

  public ExpressionNodeModelHydrator(ExpressionDocumentationReader docService) {
    super(docService);
  }

  @Override
  public boolean handles(TreeModelConversion parent, Tree node) {
    // Accepts every node, so it can serve as the fallback when no more specific hydrator applies.
    return true;
  }

  /**
   * Creates a new non-terminal node.
   * @param parent The parent of the new node.
   * @param node The node from which the model will be generated.
   * @param onNodeCreation Any callbacks that should run once the node has been created.
   * @return An {@link EagerParseModel} is returned.
   */
  @Override
  public EagerParseModel build0(TreeModelConversion parent, Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
    Preconditions.checkNotNull(node, "Parameter node should not be null.");
    // A null parent means the node is the root, which never takes the keyword-assignment handling.
    boolean isChild = parent != null;
    EagerParseModel.Builder result = EagerParseModel.Builder.create(ParseModelNodeType.EXPRESSION);
    TreeNodeReader nodeReader = TreeNodeReader.create(node);
    result.setValue(getValue(parent, node, nodeReader));
    result.addTokens(getPrependedTokens(parent, node, nodeReader));
    // The flag is true only for a child that was written with an explicit keyword under a
    // keyworded parent.
    result.addTokens(nodeReader.getAppendedTokens(isChild && assignmentShouldBePrependedToken(parent, node)));
    result.setPath(getChildPath(parent, node));
    return result.build();
  }

  private static List<String> getPrependedTokens(TreeModelConversion parent, Tree node, TreeNodeReader nodeReader) {
    if (assignmentShouldBePrependedToken(parent, node)) {
      return nodeReader.getPrependedTokensWithAssignment();
    } else {
      return nodeReader.getPrependedTokens();
    }
  }

  private static String getValue(TreeModelConversion parent, Tree node, TreeNodeReader nodeReader) {
    Preconditions.checkNotNull(nodeReader, "Parameter nodeReader should not be null.");
    Preconditions.checkNotNull(node, "Parameter node should not be null.");
    ParseModelTokenList valueTokens;
    if (assignmentShouldBePrependedToken(parent, node)) {
      valueTokens = nodeReader.getValueTokensWithoutAssignment();
    } else {
      valueTokens = nodeReader.getValueTokens();
    }
    // After the trailing comma is removed, one leading comma is also stripped, so ",a+b," becomes
    // "a+b".
    String value = valueTokens.removeTrailingComma().toString();
    boolean commaPresent = value.startsWith(",");
    if (commaPresent) {
      value = value.replaceFirst(",", "");
    }
    return value;
  }

  private static boolean assignmentShouldBePrependedToken(TreeModelConversion parent, Tree node) {
    return isExplicitlyKeywordedRuleInput(parent, node);
  }

  private static boolean isExplicitlyKeywordedRuleInput(TreeModelConversion parent, Tree node) {
    // All three conditions must hold, and a null parent short-circuits to false.
    return parent != null && parent.isKeyworded() && parent.getNodeReader().isChildExplicitlyKeyworded(node);
  }

}
