package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A call of a function, a system rule or a rule, such as fn!sum(1, 2), a!textField(label: "x") or
 * myRule(1).
 */
public class FunctionCall extends TreeEvaluable {

  public FunctionCall(Id id, TokenText source, Tree[] arguments, String[] keywords) {
    super(id, source, arguments, keywords);
  }

  /** Evaluates the arguments and applies the function registered under the call's name. */
  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    Id id = getId();
    Evaluable function = id.isDefaultDomain()
        ? FunctionRepository.getFunction(id.getKey())
        : FunctionRepository.getFunction(id);
    if (function == null) {
      throw new FunctionException("Unknown function " + id);
    }
    Tree[] arguments = getBody();
    Value<?>[] values = new Value<?>[arguments.length];
    for (int i = 0; i < arguments.length; i++) {
      values[i] = arguments[i].eval(path, context);
    }
    return function.evaluate(path, values, context);
  }
}
