package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;

/**
 * A call of choose(key, choice1, choice2, ...): only the chosen value is evaluated.
 */
public class Choose extends SpecialFunction {

  public Choose(Id id, TokenText source, Tree[] arguments, String[] keywords) {
    super(id, source, arguments, keywords);
  }
}
