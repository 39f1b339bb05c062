/*
 * Evaluable for null() that ignores its path, arguments and context.
 */
package com.torneno.core.expr.fn.info;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * The function null(): returns the null value.
 */
public class Null implements Evaluable {

  @Override
  public Value<?> evaluate(EvalPath path, Value<?>[] arguments, AppianScriptContext context) {
    // NULL is not VARIANT, so this yields a Value of type NULL with a null payload.
    return Type.NULL.nullValue();
  }
}
