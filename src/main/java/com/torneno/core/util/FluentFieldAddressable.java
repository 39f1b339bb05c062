package com.torneno.core.util;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * A builder of a FieldAddressable value: FluentRecord for a record type, FluentDictionary for a
 * dictionary. FACTORY picks the builder for a type or for an existing value. S is the builder's
 * own class and F the class of the payload it builds.
 */
public abstract class FluentFieldAddressable<S extends FluentFieldAddressable<S, F>, F extends FieldAddressable> {
  public static final Factory FACTORY = new Factory();

  /** Sets a field, replacing its value if it has one. */
  public abstract S put(String field, Value<?> value);

  /** A value holding what has been put so far; later puts do not change it. */
  public abstract Value<F> toValue();

  /**
   * Makes the builder for a type or for an existing value.
   */
  public static final class Factory {
    private Factory() {
    }

    /** An empty builder of the type. */
    public FluentFieldAddressable<?, ?> create(Type<?> type) {
      return type.isDictionaryType() ? FluentDictionary.create() : FluentRecord.create(type);
    }

    /** A builder starting with the fields of the value (which may be wrapped in a variant). */
    public FluentFieldAddressable<?, ?> create(Value<?> value) {
      Value<?> runtimeValue = value.getRuntimeValue();
      return runtimeValue.getType().isDictionaryType() ? FluentDictionary.fromExistingDictionary(runtimeValue)
          : FluentRecord.create(runtimeValue);
    }
  }
}
