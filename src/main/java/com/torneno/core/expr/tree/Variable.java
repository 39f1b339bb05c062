package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A name used on its own: a variable such as ri!x or local!x, a constant such as cons!X, or a
 * reference to a function, rule or type such as fn!sum.
 */
public class Variable extends Tree {

  public Variable(Id id, TokenText source) {
    super(id, source, null);
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    throw cannotEvaluate();
  }
}
