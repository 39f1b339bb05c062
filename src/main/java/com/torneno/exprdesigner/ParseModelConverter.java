/*
 * Serializes an `EagerParseModel` into a record Value of a target type by filling a fixed set of
 * named fields. Subclasses supply the instance, the target type and the type-specific field
 * values, such as type, subtype, tokens and details. Shared getters here derive the other fields
 * from the instance. Children are converted recursively through the abstract `toValue(child)`,
 * producing a list or a dictionary keyed by element name. `createRecordConverter` returns the
 * `ParseModelToValueCdtConverter` implementation.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.core.util.FluentFieldAddressable;
import com.torneno.core.util.FluentValueList;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Strings;

public abstract class ParseModelConverter {

  public static ParseModelConverter createRecordConverter(EagerParseModel instance) {
    return new ParseModelToValueCdtConverter(instance);
  }

  protected abstract Type getTargetConversionType();

  protected abstract EagerParseModel getInstance();

  protected abstract Value<FieldAddressable> toValue(EagerParseModel child);

  protected abstract Value<?> getUnlimitedTypeValue();

  protected abstract Value<?> emptyChildrenList();

  protected abstract Value<?> getTypeValue();

  protected abstract Value<?> getTokensValue();

  protected abstract Value<?> getSubtypeValue();

  protected abstract Value<?> getElementTypeValue();

  protected abstract Value<?> getDetailsValue();

  /**
   * Each field getter reads the instance from `getInstance`, so that instance must be available
   * before this is called.
   */
  public Value<FieldAddressable> toValue() {
    FluentFieldAddressable ffa =
      FluentFieldAddressable.FACTORY
        .create(getTargetConversionType())
        .put("name", getNameValue())
        .put("type", getTypeValue())
        .put("subtype", getSubtypeValue())
        .put("unlimited", getUnlimitedTypeValue())
        .put("isUnlimitedParam", getIsUnlimitedParamValue())
        .put("elementType", getElementTypeValue())
        .put("elementName", getElementNameValue())
        .put("value", getValueValue())
        .put("path", getPathValue())
        .put("isGenerated", getIsGeneratedValue())
        .put("domain", getDomainValue())
        .put("children", getChildrenValue())
        .put("tokens", getTokensValue())
        .put("details", getDetailsValue());

    return ffa.toValue();
  }

  /**
   * Index access is checked first, so a model reporting both forms of access is serialized as a
   * list. A model reporting neither gets the subclass's empty children value.
   */
  protected Value<?> getChildrenValue() {
    EagerParseModel instance = getInstance();
    if (instance.childrenAccessibleByIndex()) {
      return getChildrenList();
    } else if (instance.childrenAccessibleByKey()) {
      return getChildrenDictionary();
    } else {
      return emptyChildrenList();
    }
  }

  /**
   * Both null and `Domain.DEFAULT` serialize as a null string, so only a non-default domain
   * carries a name.
   */
  protected Value<?> getDomainValue() {
    EagerParseModel instance = getInstance();
    Domain domain = instance.getDomain();
    return domain == null || domain == Domain.DEFAULT ? Type.STRING.nullValue() : Type.STRING.valueOf(domain.getDomainName());
  }

  /**
   * Zero is treated like null, matching `isIndexedElement`, so the first-position marker never
   * appears as an index.
   */
  protected Value<Integer> elementIndexValue() {
    Integer elementIndex = getInstance().getElementIndex();
    if (elementIndex == null || elementIndex == 0) {
      return Type.INTEGER.nullValue();
    }

    return Type.INTEGER.valueOf(elementIndex);
  }

  protected Value<?> getIsUnlimitedParamValue() {
    EagerParseModel instance = getInstance();
    return getBooleanValue(instance.isUnlimitedParam());
  }

  protected Value<?> getIsGeneratedValue() {
    EagerParseModel instance = getInstance();
    return getBooleanValue(instance.isGenerated());
  }

  /**
   * Keys must be non-null Strings or Integer instances, because Number keys are cast to Integer.
   * The list is typed VARIANT so that it can mix the two. For example, a path ["a", 2] becomes a
   * STRING "a" followed by an INTEGER 2.
   */
  protected Value<?> getPathValue() {
    FluentValueList path = new FluentValueList();
    for (Object key : getInstance().getPath()) {
      if (key == null) {
        throw new IllegalStateException("A dictionary key cannot be null.");
      }
      if (key instanceof String) {
        path.add(Type.STRING.valueOf(key.toString()));
      } else if (key instanceof Number) {
        path.add(Type.INTEGER.valueOf((Integer)key));
      } else {
        throw new IllegalStateException("A dictionary key cannot be of type " + key.getClass() + "(" + key.toString() + ")");
      }
    }

    return path.toValue(AppianTypeLong.VARIANT.longValue());
  }

  protected Value<String> getNameValue() {
    return toStringValue(getInstance().getName());
  }

  /**
   * The element name field holds an integer for positively indexed elements and the name string
   * for all others.
   */
  protected Value<?> getElementNameValue() {
    EagerParseModel instance = getInstance();
    if (instance.isIndexedElement()) {
      return elementIndexValue();
    }

    return toStringValue(instance.getElementName());
  }

  protected Value<String> getValueValue() {
    return toStringValue(getInstance().getValue());
  }

  /**
   * Children are converted in order and appended to a list typed with the target type's id, so
   * each entry is a record of the same type.
   */
  protected Value<?> getChildrenList() {
    return getInstance().getChildren()
      .stream()
      .map(this::toValue)
      .reduce(FluentValueList.create(), (list, child) -> list.add(child), (list, ignore) -> list)
      .toValue(getTargetConversionType().getTypeId());
  }

  /**
   * Each child is stored under its element name. A null or empty name fails the assumption, since
   * a keyed child needs a key.
   */
  protected Value<?> getChildrenDictionary() {
    return getInstance().getChildren()
      .stream()
      .reduce(FluentDictionary.create(),
        (dictionary, child) -> { String key = child.getElementName();
          Assume.that(!Strings.isNullOrEmpty(key), "All keyworded children must have an element name.");

          return dictionary.put(key, toValue(child));
        },
          (dictionary, ignore) -> dictionary
      ).toValue();
  }

  /**
   * `intValue` narrows the Long, so values outside the int range wrap around.
   */
  protected static Value<Integer> toIntegerValue(Long storage) {
    return storage == null ?
            Type.INTEGER.nullValue() :
            Type.INTEGER.valueOf(storage.intValue());
  }

  protected static Value<String> toStringValue(String storage) {
    return storage == null ?
            Type.STRING.nullValue() :
            Type.STRING.valueOf(storage);
  }

  /**
   * A null Boolean serializes as false rather than as a null value.
   */
  protected static Value<?> getBooleanValue(Boolean value) {
    return value == null ?
      Type.BOOLEAN.valueOf(Type.BOOLEAN_FALSE) :
      Type.BOOLEAN.valueOf(value ? Type.BOOLEAN_TRUE : Type.BOOLEAN_FALSE);
  }
}
