package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A selection from a value: its base followed by accessors, each ".field" (a text Literal whose
 * source token is the field name) or "[index]", as in pv!x.a[1].b.
 */
public class Select extends Tree {
  private final Tree base;
  private final Tree[] indices;

  public Select(Tree base, Tree[] indices, TokenText source) {
    super(null, source, concat(base, indices));
    this.base = base;
    this.indices = indices;
  }

  private static Tree[] concat(Tree base, Tree[] indices) {
    Tree[] body = new Tree[indices.length + 1];
    body[0] = base;
    System.arraycopy(indices, 0, body, 1, indices.length);
    return body;
  }

  public Tree getBase() {
    return base;
  }

  public Tree[] getIndices() {
    return indices;
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    throw cannotEvaluate();
  }
}
