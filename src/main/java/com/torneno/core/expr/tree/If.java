package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;

/**
 * A call of if(condition, valueIfTrue, valueIfFalse): only one of the two values is evaluated.
 */
public class If extends SpecialFunction {

  public If(Id id, TokenText source, Tree[] arguments, String[] keywords) {
    super(id, source, arguments, keywords);
  }
}
