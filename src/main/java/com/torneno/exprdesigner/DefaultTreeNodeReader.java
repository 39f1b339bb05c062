/*
 * Tree node reader that adds nothing to TreeNodeReader beyond a protected constructor.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;

public class DefaultTreeNodeReader extends TreeNodeReader {

  protected DefaultTreeNodeReader(Tree node) {
    super(node);
  }

}
