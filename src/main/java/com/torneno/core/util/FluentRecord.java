package com.torneno.core.util;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * A builder of values of a record type. Every field of the type has a value, a typed null until it
 * is put. A value put into a VARIANT field is wrapped in a variant. toValue() gives a snapshot, so
 * the builder can go on after it.
 */
public class FluentRecord extends FluentFieldAddressable<FluentRecord, Record> {
  @SuppressWarnings("rawtypes")
  private final Type type;
  private final Type.PropertyDescriptor[] properties;
  private final Value<?>[] fields;

  private FluentRecord(Type<?> type) {
    this.type = type;
    this.properties = type.getInstanceProperties();
    this.fields = new Value<?>[properties.length];
    for (int i = 0; i < fields.length; i++) {
      fields[i] = properties[i].getType().nullValue();
    }
  }

  /** A builder starting with the fields of the record value (which may be wrapped in a variant). */
  public static FluentRecord create(Value<?> recordValue) {
    Record record = (Record) recordValue.getRuntimeValue().getValue();
    FluentRecord builder = new FluentRecord(record.getType());
    for (int i = 0; i < builder.fields.length; i++) {
      builder.fields[i] = record.getValue(builder.properties[i].getName());
    }
    return builder;
  }

  /** A builder of a new record of the type. */
  public static FluentRecord create(Type<?> recordType) {
    return new FluentRecord(recordType);
  }

  /** The value of the field, or null when the type has no such field. */
  public Value<?> get(String field) {
    int index = indexOf(field);
    return index < 0 ? null : fields[index];
  }

  /**
   * Sets the field; a null value sets the field's typed null. Throws IllegalArgumentException when
   * the type has no such field.
   */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public FluentRecord put(String field, Value<?> value) {
    int index = indexOf(field);
    if (index < 0) {
      throw new IllegalArgumentException("The type " + type + " has no field " + field);
    }
    Type fieldType = properties[index].getType();
    if (value == null) {
      fields[index] = fieldType.nullValue();
    } else {
      fields[index] = fieldType.isVariant() ? fieldType.valueOf(value) : value;
    }
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Value<Record> toValue() {
    return type.valueOf(new Record(type, fields));
  }

  private int indexOf(String field) {
    for (int i = 0; i < properties.length; i++) {
      if (properties[i].getName().equals(field)) {
        return i;
      }
    }
    return -1;
  }
}
