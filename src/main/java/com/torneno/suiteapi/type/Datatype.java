package com.torneno.suiteapi.type;

import com.torneno.core.expr.portable.Type;
import com.torneno.type.AppianTypeLong;

import java.util.Locale;

/**
 * The public description of a data type, made by Type.getDatatype(): its id, its element type id,
 * whether it is a list or a record type, its fields and its display name.
 */
public class Datatype {
  private final Long id;
  private final Long typeof;
  private final boolean listType;
  private final boolean recordType;
  private final NamedTypedValue[] instanceProperties;
  private final String name;

  public Datatype(Long id, Long typeof, boolean listType, boolean recordType, NamedTypedValue[] instanceProperties,
      String name) {
    this.id = id;
    this.typeof = typeof;
    this.listType = listType;
    this.recordType = recordType;
    this.instanceProperties = instanceProperties;
    this.name = name;
  }

  /**
   * Whether the type with that id is built on the given foundation type: every record type is built
   * on RECORD, any other type only on itself. An unknown id has no foundation.
   */
  public static boolean hasFoundation(Long typeId, Long foundationTypeId) {
    Type<?> type = Type.getType(typeId);
    if (type == null) {
      return false;
    }
    Datatype datatype = type.getDatatype();
    return (datatype.isRecordType() ? AppianTypeLong.RECORD : datatype.getId()).equals(foundationTypeId);
  }

  public Long getId() {
    return id;
  }

  /** The id of the element type of a list type, or the type's own id. */
  public Long getTypeof() {
    return typeof;
  }

  public boolean isListType() {
    return listType;
  }

  /** The registry has no union types. */
  public boolean isUnionType() {
    return false;
  }

  public boolean isRecordType() {
    return recordType;
  }

  /** The fields of a record type in order, as name and type id; empty for any other type. */
  public NamedTypedValue[] getInstanceProperties() {
    return instanceProperties.clone();
  }

  /** The display name of the type; the registry has English names only. */
  public String getLocalizedName(Locale locale) {
    return name;
  }
}
