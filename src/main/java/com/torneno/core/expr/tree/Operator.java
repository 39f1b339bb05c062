package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A binary operation such as a + b, a &amp; b or a &lt;&gt; b. Its source token is the operator; its
 * children are the two operands.
 */
public class Operator extends Tree {

  public Operator(Tree left, Tree right, TokenText source) {
    super(null, source, new Tree[] {left, right});
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    throw cannotEvaluate();
  }
}
