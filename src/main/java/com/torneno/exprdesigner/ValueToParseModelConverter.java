/*
 * Turns values into parse models. The IsValue overload rejects null, then rebuilds a typed Value
 * from the object's type and raw value before delegating.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.portable.Value;
import com.torneno.type.IsValue;
import com.google.common.base.Preconditions;

public interface ValueToParseModelConverter {

  public EagerParseModel create(Value<?> v);

  default public EagerParseModel create(IsValue aValue) {
    Preconditions.checkNotNull(aValue, "Cannot create parse model from a null object");

    return create(aValue.type().valueOf(aValue.value()));
  }
}
