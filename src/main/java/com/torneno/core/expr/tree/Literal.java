package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Value;

/**
 * A literal value: a number, a text, or the field name of a dot accessor (a text whose source token
 * is the name).
 */
public class Literal extends Tree {
  private final Value<?> value;

  public Literal(Value<?> value, TokenText source) {
    super(null, source, null);
    this.value = value;
  }

  public Value<?> getValue() {
    return value;
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) {
    return value;
  }
}
