package com.torneno.suiteapi.type;

import java.util.Objects;

/**
 * A named type reference, such as one field of a record type or one rule input: a name and a
 * type id (the instance type).
 */
public class NamedTypedValue extends TypedValue {
  private final String name;

  public NamedTypedValue(String name, Long instanceType) {
    super(instanceType, null);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NamedTypedValue && super.equals(o) && Objects.equals(name, ((NamedTypedValue) o).name);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name + ": " + getInstanceType();
  }
}
