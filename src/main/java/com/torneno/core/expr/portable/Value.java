package com.torneno.core.expr.portable;

import java.util.Arrays;
import java.util.Objects;

/**
 * A typed value: a Type and its payload (see Type for the payload classes). Values are made by
 * Type.valueOf and Type.nullValue. Equality is by type and content.
 */
public class Value<T> implements Cloneable {
  private final Type<T> type;
  private T value;

  protected Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public static boolean isNull(Value<?> v) {
    return v == null || v.isNull();
  }

  public boolean isNull() {
    return value == null;
  }

  public Type<T> getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  /**
   * The value itself; a variant gives the innermost value it wraps.
   */
  @SuppressWarnings("rawtypes")
  public Value getRuntimeValue() {
    return this;
  }

  public long longValue() {
    return ((Number) getValue()).longValue();
  }

  public Long getLongType() {
    return getType().getTypeId();
  }

  /**
   * A copy that shares no array (or wrapped value) with this one.
   */
  @Override
  @SuppressWarnings("unchecked")
  public Value<T> clone() {
    try {
      Value<T> copy = (Value<T>) super.clone();
      if (value instanceof Object[]) {
        copy.value = (T) ((Object[]) value).clone();
      } else if (value instanceof Value) {
        copy.value = (T) ((Value<?>) value).clone();
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Value)) {
      return false;
    }
    Value<?> other = (Value<?>) o;
    return type == other.type && Objects.deepEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.deepHashCode(new Object[] {value});
  }

  /** The payload as String.valueOf gives it; arrays are written element by element. */
  @Override
  public String toString() {
    Object payload = getValue();
    return payload instanceof Object[] ? Arrays.deepToString((Object[]) payload) : String.valueOf(payload);
  }
}
