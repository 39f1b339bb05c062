package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

/**
 * A value made of named fields: a Dictionary or a Record.
 */
public interface FieldAddressable {

  /** The value of the field, or null when there is no such field. */
  <T> Value<T> getValue(String key);

  /** The content of the field (see the implementations), or null when there is no such field. */
  Object get(String key);

  String[] getFieldKeys();
}
