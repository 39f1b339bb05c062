package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;

/**
 * The payload of a value of a record (CDT) type: one value for each field of the type, in the
 * type's field order. Records are not changed after they are made; FluentRecord builds new ones.
 */
public class Record implements FieldAddressable {
  @SuppressWarnings("rawtypes")
  private final Type type;
  private final Value<?>[] fields;

  /**
   * A record of the type with the given field values, in the order of the type's fields.
   */
  public Record(Type<?> type, Value<?>[] fields) {
    this.type = type;
    this.fields = fields.clone();
  }

  @SuppressWarnings("rawtypes")
  public Type getType() {
    return type;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> Value<T> getValue(String field) {
    Type.PropertyDescriptor[] properties = type.getInstanceProperties();
    for (int i = 0; i < properties.length; i++) {
      if (properties[i].getName().equals(field)) {
        return (Value<T>) fields[i];
      }
    }
    return null;
  }

  /** The payload of the field's value, or null when there is no such field. */
  @Override
  public Object get(String field) {
    Value<?> value = getValue(field);
    return value == null ? null : value.getValue();
  }

  @Override
  public String[] getFieldKeys() {
    Type.PropertyDescriptor[] properties = type.getInstanceProperties();
    String[] keys = new String[properties.length];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = properties[i].getName();
    }
    return keys;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Record)) {
      return false;
    }
    Record other = (Record) o;
    return type == other.type && Arrays.equals(fields, other.fields);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.hashCode(fields);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(type.getTypeName()).append('{');
    String[] keys = getFieldKeys();
    for (int i = 0; i < keys.length; i++) {
      sb.append(i == 0 ? "" : ", ").append(keys[i]).append('=').append(fields[i]);
    }
    return sb.append('}').toString();
  }
}
