/*
 * Walks a chain of field selections that starts at a datatype. It tracks the element type reached
 * so far and whether any list has been crossed on the way. Field lists come from the shared
 * DatatypeFieldsCache. Callers are expected to check a field with canIndexToField or
 * validateIndexToField before calling indexTo, which enforces this through a precondition. A
 * list-typed field is refused once a list has already been crossed, so a path never produces a
 * list of lists.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.Datatype;
import com.google.common.base.Preconditions;

public class DatatypeIndexer {
  private static DatatypeFieldsCache datatypeFieldsCache = DatatypeFieldsCache.getInstance();
  private Datatype typeAtCurrentIndex;
  private boolean indexingIntoList;

  public DatatypeIndexer(Datatype type) {
    // List-ness is recorded before the type is reduced to its element type, because getScalarType
    // discards it.
    indexingIntoList = type.isListType();
    typeAtCurrentIndex = getScalarType(type);
  }

  public void indexTo(String fieldName) {
    // Throws IllegalArgumentException when the field is unknown or would index into a list of
    // lists.
    Preconditions.checkArgument(canIndexToField(fieldName));

    DatatypeFieldMap datatypeFields = getDatatypeFields();
    Long fieldId = datatypeFields.getPropertyTypeId(fieldName);

    Datatype propertyType = getDatatype(fieldId);
    // Once set, the flag stays set. For example, a root list of records followed by a list-typed
    // field is rejected by isInvalidIndex.
    indexingIntoList = indexingIntoList || propertyType.isListType();
    typeAtCurrentIndex = getScalarType(propertyType);
  }

  public boolean canIndexToField(String fieldName) {
    DatatypeFieldMap datatypeFields = getDatatypeFields();
    Long fieldId = datatypeFields.getPropertyTypeId(fieldName);
    // Variant, list of variant and union types have no properties in their field map, so every
    // field name ends up here as false.
    if (fieldId == null) {
      return false;
    }

    Datatype propertyType = getDatatype(fieldId);
    if (propertyType == null || isInvalidIndex(propertyType)) {
      return false;
    }

    return true;
  }

  // returns null if valid and explanation if invalid
  public String validateIndexToField(String fieldName) {
    DatatypeFieldMap datatypeFields = getDatatypeFields();

    Long fieldId = datatypeFields.getPropertyTypeId(fieldName);
    if (fieldId == null) {
      return "fieldName [" + fieldName + "] not present in datatypeFields [" + datatypeFields + "]";
    }

    Datatype propertyType = getDatatype(fieldId);
    if (isInvalidIndex(propertyType)) {
      return "fieldId [" + fieldId + "] has invalid index as [" + propertyType + "] is list type and indexing into list in datatypeFields [" + datatypeFields
          + "]";
    }

    return null;
  }

  public Datatype getDatatypeAtCurrentIndex() {
    return typeAtCurrentIndex;
  }

  /**
   * True only when the field is itself a list and a list was already crossed earlier in the path.
   */
  public boolean isInvalidIndex(Datatype propertyType) {
    return propertyType.isListType() && indexingIntoList;
  }

  public boolean isIndexingIntoList() {
    return indexingIntoList;
  }

  private DatatypeFieldMap getDatatypeFields() {
    Long typeId = typeAtCurrentIndex.getId();
    return datatypeFieldsCache.getDatatypeFieldMap(typeId);
  }

  public boolean canIndexIntoCurrentType() {
    // Is false for variant, list of variant and union types, because their field maps are empty.
    return getDatatypeFields().getNumProperties() > 0;
  }

  private Datatype getDatatype(Long typeId) {
    return Type.getType(typeId).getDatatype();
  }

  private Datatype getScalarType(Datatype listType) {
    if (!listType.isListType()) {
      return listType;
    }

    // getTypeof gives the element type id, so a list of a record type resolves to the record type.
    return getDatatype(listType.getTypeof());
  }
}
