package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;

/**
 * A call: a name applied to arguments, some of which may be written with a keyword ("name: value").
 */
public abstract class TreeEvaluable extends Tree {
  private final String[] keywords;

  protected TreeEvaluable(Id id, TokenText source, Tree[] arguments, String[] keywords) {
    super(id, source, arguments);
    this.keywords = keywords;
  }

  /**
   * The keywords as written, by argument position: null when no argument has a keyword, otherwise
   * an array up to the last keyworded argument, with null for the positional arguments before it.
   */
  public String[] getKeywords() {
    return keywords;
  }
}
