package com.torneno.core.util;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.AppianTypeLong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A builder of list values: values are added in order, then turned into a list of one element type.
 */
public class FluentValueList {
  private final List<Value<?>> values = new ArrayList<>();

  public FluentValueList() {
  }

  public static FluentValueList create() {
    return new FluentValueList();
  }

  public FluentValueList add(Value<?> value) {
    values.add(value);
    return this;
  }

  /**
   * A list of the (runtime) type that all the values share, or a list of variant when they differ,
   * when one of them is a list or when there are none.
   */
  public Value<?> toValue() {
    Type<?> common = values.isEmpty() ? null : values.get(0).getRuntimeValue().getType();
    for (Value<?> value : values) {
      if (value.getRuntimeValue().getType() != common) {
        common = null;
      }
    }
    return toValue(common == null || common.isListType() ? AppianTypeLong.VARIANT : common.getTypeId());
  }

  /**
   * A list whose elements have the type with that id: for VARIANT each value becomes a variant,
   * otherwise each element is the payload of the value (unwrapped from any variant).
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Value<?> toValue(long elementTypeId) {
    Type elementType = Type.getType(elementTypeId);
    Type listType = elementType.listOf();
    Object[] items = Arrays.copyOf(listType.emptyOf(), values.size());
    for (int i = 0; i < items.length; i++) {
      Value<?> value = values.get(i);
      items[i] = elementType.isVariant() ? elementType.valueOf(value) : value.getRuntimeValue().getValue();
    }
    return listType.valueOf(items);
  }
}
