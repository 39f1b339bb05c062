package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;

/**
 * Base for hydrating the children of a parent node; each child is built by the hydrator
 * that the factory chooses for it.
 */
public abstract class BaseParamParseModelHydrator {
  protected final TreeModelConversion parent;

  public BaseParamParseModelHydrator(TreeModelConversion parent) {
    this.parent = parent;
  }

  /**
   * The child's hydrator is chosen with this hydrator's parent, and the result is wrapped in a
   * builder so the caller can change it.
   */
  protected EagerParseModel.Builder getBuilder(Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
    ParseModelHydrator hydrator = getHydratorForChild(node);
    return EagerParseModel.Builder.fromExisting(hydrator.build(parent, node, onNodeCreation));
  }

  protected ParseModelHydrator getHydratorForChild(Tree child) {
    return ParseModelFactory.FACTORY.getHydratorForNode(parent, child);
  }
}
