package com.torneno.type;

import com.torneno.core.expr.portable.Type;

/**
 * Something that can be given as a typed value: a type and a payload of that type.
 */
public interface IsValue {

  @SuppressWarnings("rawtypes")
  Type type();

  Object value();
}
