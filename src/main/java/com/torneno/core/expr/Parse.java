package com.torneno.core.expr;

/**
 * The result of parsing an expression.
 */
public class Parse {
  private final Tree parseTree;

  Parse(Tree parseTree) {
    this.parseTree = parseTree;
  }

  /** The root of the expression's tree. */
  public Tree getParseTree() {
    return parseTree;
  }
}
