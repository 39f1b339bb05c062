/*
 * Pairs a value with the id of its type; equality, hashing and the text form look into Object
 * array payloads element by element, so two values holding equal arrays match.
 */
package com.torneno.suiteapi.type;

import java.util.Arrays;
import java.util.Objects;

/**
 * A value together with the id of its type, as the platform's public API passes values around.
 */
public class TypedValue {
  private final Long instanceType;
  private final Object value;

  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    this.value = value;
  }

  public Long getInstanceType() {
    return instanceType;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TypedValue)) {
      return false;
    }
    TypedValue other = (TypedValue) o;
    return Objects.equals(instanceType, other.instanceType) && Objects.deepEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    // Object arrays are hashed by content to agree with the deepEquals in equals, since
    // Objects.hash would otherwise use the array's identity hash.
    return Objects.hash(instanceType, value instanceof Object[] ? Arrays.deepHashCode((Object[]) value) : value);
  }

  @Override
  public String toString() {
    return "TypedValue[" + instanceType + ": " + (value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value) + "]";
  }
}
