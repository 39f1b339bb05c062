/*
 * Builds the model for one element of a list node by letting the factory pick a hydrator for the
 * child, then stamping the result with a one-based element index and the LIST_ITEM element type.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.expr.Tree;

public class ListItemParseModelHydrator {

  public EagerParseModel buildPositionalChild(final TreeModelConversion parent,
      final Tree child,
      final int zeroBasedChildIndex,
      ParseModelDetailsVisitor[] onNodeCreation) {

    return getModelBuilder(parent, child, onNodeCreation)
        .setElementIndex(zeroBasedChildIndex + 1)
        .setElementType(getElementType(parent, child))
        .build();
  }

  private static ParseModelElementType getElementType(final TreeModelConversion parent, final Tree child) {
    // The parent must be a list; no other element type is produced here.
    Assume.that(parent.isList());

    return ParseModelElementType.LIST_ITEM;
  }

  private EagerParseModel.Builder getModelBuilder(final TreeModelConversion parent, final Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
    // The chosen hydrator's finished model is reopened as a builder so the element fields can be
    // added to it.
    return EagerParseModel.Builder.fromExisting(getHydratorForNode(parent, node).build(parent, node, onNodeCreation));
  }

  protected ParseModelHydrator getHydratorForNode(final TreeModelConversion parent, final Tree node) {
    return ParseModelFactory.FACTORY.getHydratorForNode(parent, node);
  }
}
