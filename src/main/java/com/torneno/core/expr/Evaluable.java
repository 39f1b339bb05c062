package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A function that can be called from an expression, applied to the values of its arguments.
 */
public interface Evaluable {

  Value<?> evaluate(EvalPath path, Value<?>[] arguments, AppianScriptContext context) throws ScriptException;
}
