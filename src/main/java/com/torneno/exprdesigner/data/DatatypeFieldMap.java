package com.torneno.exprdesigner.data;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Field names of a datatype mapped to their instance type ids, keyed case-insensitively, built
 * from the type once at construction.
 */
public class DatatypeFieldMap {
  static final String PROPERTY_NOT_PRESENT = "The property name %s is not in datatype with id %s";

  private final Long typeId;
  /**
   * CASE_INSENSITIVE_ORDER makes every lookup ignore case. If two properties differ only in case,
   * the map keeps the first spelling as the key but the later property's type id.
   */
  private final Map<String,Long> properties = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);

  public DatatypeFieldMap(final Datatype type) {
    typeId = type.getId();
        /*
         * Variant, list of variant and union types are treated as having no properties.
         */
    if ( !typeId.equals(AppianTypeLong.VARIANT) && !typeId.equals(AppianTypeLong.LIST_OF_VARIANT) && !type.isUnionType()) {
      for ( NamedTypedValue property : type.getInstanceProperties() ) {
        properties.put(property.getName(), property.getInstanceType());
      }
    }
  }

  /**
   * Given a user formatted name, will return the system formatted name. Most likely, the system formatted name is just the user formatted name.
   *
   * @param userFormattedFieldName
   *          The name of the field in user format
   * @return
   *          The name of the field in system format
   */
  public String getSystemFormattedFieldName(final String userFormattedFieldName) {
    // Returns the spelling stored in the map, which can differ in case from the argument. The scan
    // is linear in the number of properties.
    for (final String systemFormattedFieldName : properties.keySet()) {
      if (systemFormattedFieldName.equalsIgnoreCase(userFormattedFieldName)) {
        return systemFormattedFieldName;
      }
    }

    // An unknown name throws rather than returning null.
    throw new IllegalArgumentException(String.format(PROPERTY_NOT_PRESENT, userFormattedFieldName, typeId));
  }

  public boolean hasProperty(String propertyName) {
    return properties.containsKey(propertyName);
  }

  public Long getPropertyTypeId(String propertyName) {
    return properties.get(propertyName);
  }

  /**
   * This is a live view of the map, not a copy.
   */
  public Set<String> getPropertyNames() {
    return properties.keySet();
  }

  public Set<Map.Entry<String,Long>> getProperties() {
    return properties.entrySet();
  }

  @VisibleForTesting
  int getNumProperties() {
    return properties.size();
  }

  public Long getTypeId() {
    return typeId;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("[DatatypeFieldMap typeId=" + typeId + ": ");

    final Set<Map.Entry<String,Long>> entrySet = properties.entrySet();
    sb.append("size " + entrySet.size()).append(": ");
    for (final Map.Entry<String,Long> entry : entrySet) {
      sb.append('[').append(entry.getKey()).append('=').append(entry.getValue()).append(']');
    }

    sb.append(']');
    return sb.toString();
  }

}
