package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;

/**
 * A call of with(local!x: value, ..., expression): declares local variables for its last argument.
 */
public class With extends SpecialFunction {

  public With(Id id, TokenText source, Tree[] arguments, String[] keywords) {
    super(id, source, arguments, keywords);
  }
}
