package com.torneno.core.expr.fn.designer;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * Hands out the numbers of the counter carried by a script context.
 */
public final class IncrementCounter {

  private IncrementCounter() {
  }

  /** Returns the context's current counter value as an integer value and increments the counter. */
  public static Value<Integer> getCounterValueAndIncrement(AppianScriptContext context) {
    return Type.INTEGER.valueOf(context.getCounterAndIncrement());
  }
}
