package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * A value of type VARIANT: it wraps one value of any type. getValue() gives the wrapped value's
 * payload and getRuntimeValue() the innermost wrapped value that is not a variant.
 */
public class Variant extends Value<Object> {

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Variant(Value<?> wrapped) {
    super((Type) Type.VARIANT, wrapped);
  }

  private Value<?> getWrapped() {
    return (Value<?>) super.getValue();
  }

  @Override
  public Object getValue() {
    return getWrapped().getValue();
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Value getRuntimeValue() {
    return getWrapped().getRuntimeValue();
  }

  @Override
  public boolean isNull() {
    return getWrapped().isNull();
  }
}
