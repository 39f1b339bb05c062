package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A call of a function whose arguments are not simply evaluated in order: they are evaluated only
 * when needed, or they declare local variables. Each subclass is named after its function.
 */
public abstract class SpecialFunction extends TreeEvaluable {

  protected SpecialFunction(Id id, TokenText source, Tree[] arguments, String[] keywords) {
    super(id, source, arguments, keywords);
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    throw cannotEvaluate();
  }
}
