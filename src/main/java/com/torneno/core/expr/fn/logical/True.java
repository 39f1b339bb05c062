/*
 * Evaluable for true() that ignores its path, arguments and context, and checks no argument count.
 */
package com.torneno.core.expr.fn.logical;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * The function true(): returns the boolean true.
 */
public class True implements Evaluable {

  @Override
  public Value<?> evaluate(EvalPath path, Value<?>[] arguments, AppianScriptContext context) {
    // Booleans carry Integer payloads, so true is BOOLEAN_TRUE (1); each call builds a new Value.
    return Type.BOOLEAN.valueOf(Type.BOOLEAN_TRUE);
  }
}
