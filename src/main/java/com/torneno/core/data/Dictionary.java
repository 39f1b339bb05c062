package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The payload of a DICTIONARY value: values of any type under string keys, in insertion order.
 * Keys are case-sensitive; a repeated key keeps its first position and its last value. The
 * storage form of a field (getFieldStorageValues) is its Value.
 */
public class Dictionary implements FieldAddressable {
  private final Map<String, Value<?>> fields = new LinkedHashMap<>();

  public Dictionary(String[] keys, Value<?>[] fields) {
    for (int i = 0; i < keys.length; i++) {
      this.fields.put(keys[i], fields[i]);
    }
  }

  /**
   * Builds a dictionary from keys and field storage values, as getFieldStorageValues() gives them.
   */
  public Dictionary(String[] keys, Object fieldStorageValues) {
    this(keys, toValues((Object[]) fieldStorageValues));
  }

  private static Value<?>[] toValues(Object[] storageValues) {
    Value<?>[] values = new Value<?>[storageValues.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = (Value<?>) storageValues[i];
    }
    return values;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> Value<T> getValue(String key) {
    return (Value<T>) fields.get(key);
  }

  /** The stored Value of the key, or null. */
  @Override
  public Object get(String key) {
    return fields.get(key);
  }

  @Override
  public String[] getFieldKeys() {
    return fields.keySet().toArray(new String[0]);
  }

  /** The same as getFieldKeys(). */
  public String[] getKeys() {
    return getFieldKeys();
  }

  public Value<?>[] getFields() {
    return fields.values().toArray(new Value<?>[0]);
  }

  public Object[] getFieldStorageValues() {
    return fields.values().toArray();
  }

  public boolean containsKey(String key) {
    return fields.containsKey(key);
  }

  public Set<String> keySet() {
    return Collections.unmodifiableSet(fields.keySet());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Dictionary && fields.equals(((Dictionary) o).fields);
  }

  @Override
  public int hashCode() {
    return fields.hashCode();
  }

  @Override
  public String toString() {
    return fields.toString();
  }
}
