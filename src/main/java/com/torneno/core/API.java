package com.torneno.core;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

/**
 * Conversions between the public API's typed values and the core's values.
 */
public final class API {
  private API() {
  }

  /** The value of the typed value's type (looked up by its id) holding its payload. */
  @SuppressWarnings("unchecked")
  public static Value<?> typedValueToValue(TypedValue typedValue) {
    return Type.getType(typedValue.getInstanceType()).valueOf(typedValue.getValue());
  }
}
