package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.BarChartSeries;
import com.torneno.type.cdt.ButtonWidget;
import com.torneno.type.cdt.ButtonWidgetStyle;
import com.torneno.type.cdt.ColumnChartSeries;
import com.torneno.type.cdt.ColumnLayout;
import com.torneno.type.cdt.ConfirmButtonStyle;
import com.torneno.type.cdt.GridColumnAlignment;
import com.torneno.type.cdt.GridColumnConfiguration;
import com.torneno.type.cdt.GridColumnWidth;
import com.torneno.type.cdt.GridImageColumnSize;
import com.torneno.type.cdt.GridImageSize;
import com.torneno.type.cdt.HierarchyFieldHeight;
import com.torneno.type.cdt.ImageSize;
import com.torneno.type.cdt.LineChartSeries;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.NewsEventIconColor;
import com.torneno.type.cdt.NewsEventIconOption;
import com.torneno.type.cdt.ParagraphFieldHeight;
import com.torneno.type.cdt.ParseModelElementType;
import com.torneno.type.cdt.ParseModelNodeType;
import com.torneno.type.cdt.ParseModelTokens;
import com.torneno.type.cdt.ParseModelUnlimitedParameterPosition;
import com.torneno.type.cdt.PieChartSeries;
import com.torneno.type.cdt.RadioButtonChoiceLayout;
import com.torneno.type.cdt.RichTextItemStyle;
import com.torneno.type.cdt.Stacking;
import com.torneno.type.cdt.SystemIconOption;
import com.torneno.type.cdt.ValidateAfter;
import com.torneno.type.cdt.ValidationMessage;
import com.torneno.type.cdt.ValueAlignment;
import com.torneno.type.cdt.value.ExpressionSuggestion;
import com.torneno.type.cdt.value.autogen.ParseModel;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A data type of the platform. Instances are canonical, one per type id, and registered by id and
 * by qualified name, so they may be compared with ==. Every type that is not a list has one list
 * type, whose id is the element id plus 64. T is the Java class of the payload of the type's
 * values: Integer for BOOLEAN (1 or 0) and INTEGER, String for text and enum types, Variant for
 * VARIANT, Dictionary for DICTIONARY, Record for record (CDT) types, the ExpressionSuggestion itself for
 * that type, and an array of the element's payload class for a list type.
 */
public class Type<T> {

  /** The namespace of the platform's types, derived from the name of the type-id class. */
  public static final String TYPES_NAMESPACE = "http://www."
      + AppianTypeLong.class.getSimpleName().replace("TypeLong", "").toLowerCase(Locale.ROOT) + ".com/ae/types/2009";

  public static final Integer BOOLEAN_TRUE = 1;
  public static final Integer BOOLEAN_FALSE = 0;

  private static final long LIST_ID_OFFSET = 64;
  private static final Map<Long, Type<?>> TYPES_BY_ID = new HashMap<>();
  private static final Map<QName, Type<?>> TYPES_BY_QNAME = new HashMap<>();
  /** The first plain type registered for each payload class; it types a raw payload put into a variant. */
  private static final Map<Class<?>, Type<?>> TYPES_BY_PAYLOAD_CLASS = new HashMap<>();
  private static long nextCdtId = AppianTypeLong.CHART_COLOR + 1;

  private enum Kind { PLAIN, ENUM, RECORD }

  public static final Type<Object> NULL = define(AppianTypeLong.NULL, "Null", "Null", Object.class, Kind.PLAIN);
  public static final Type<Integer> INTEGER = plain(AppianTypeLong.INTEGER, "Integer", "Number (Integer)",
      Integer.class);
  public static final Type<Integer> BOOLEAN = plain(AppianTypeLong.BOOLEAN, "Boolean", "Boolean", Integer.class);
  public static final Type<Double> DOUBLE = plain(AppianTypeLong.DOUBLE, "Double", "Number (Decimal)", Double.class);
  public static final Type<String> STRING = plain(AppianTypeLong.STRING, "Text", "Text", String.class);
  public static final Type<Variant> VARIANT = plain(AppianTypeLong.VARIANT, "Variant", "Any Type", Variant.class);
  public static final Type<Dictionary> DICTIONARY = plain(AppianTypeLong.DICTIONARY, "Dictionary", "Dictionary",
      Dictionary.class);

  static {
    plain(AppianTypeLong.BIG_RATIONAL, "BigRational", "Number (Big Rational)", BigDecimal.class);
    plain(AppianTypeLong.DATE, "Date", "Date", LocalDate.class);
    plain(AppianTypeLong.TIME, "Time", "Time", LocalTime.class);
    plain(AppianTypeLong.TIMESTAMP, "Timestamp", "Date and Time", Instant.class);
    plain(AppianTypeLong.ENCRYPTED_TEXT, "EncryptedText", "Encrypted Text", String.class);
    plain(AppianTypeLong.DOCUMENT, "Document", "Document", Integer.class);
    plain(AppianTypeLong.FOLDER, "Folder", "Folder", Integer.class);
    plain(AppianTypeLong.GROUP, "Group", "Group", Integer.class);
    plain(AppianTypeLong.USERNAME, "User", "User", String.class);
  }

  public static final Type<Object> SAVE = plain(AppianTypeLong.SAVE, "Save", "Save", Object.class);
  public static final Type<Object> REACTION_TREE = plain(AppianTypeLong.REACTION_TREE, "ReactionTree", "Reaction",
      Object.class);
  public static final Type<Object> CHART_COLOR = plain(AppianTypeLong.CHART_COLOR, "ChartColor", "Chart Color",
      String.class);

  public static final Type<Integer[]> LIST_OF_INTEGER = INTEGER.listType();
  public static final Type<String[]> LIST_OF_STRING = STRING.listType();
  public static final Type<Variant[]> LIST_OF_VARIANT = VARIANT.listType();

  static {
    for (Class<?> enumCdt : new Class<?>[] {ButtonWidgetStyle.class, ConfirmButtonStyle.class,
        GridColumnAlignment.class, GridColumnWidth.class, GridImageColumnSize.class, GridImageSize.class,
        HierarchyFieldHeight.class, ImageSize.class, NewsEventIconColor.class, NewsEventIconOption.class,
        ParagraphFieldHeight.class, RadioButtonChoiceLayout.class, RichTextItemStyle.class, Stacking.class,
        SystemIconOption.class, ValidateAfter.class, ValueAlignment.class, ParseModelNodeType.class,
        ParseModelElementType.class, ParseModelUnlimitedParameterPosition.class}) {
      cdt(enumCdt, String.class, Kind.ENUM);
    }
    for (Class<?> recordCdt : new Class<?>[] {ButtonWidget.class, ColumnLayout.class, BarChartSeries.class,
        ColumnChartSeries.class, LineChartSeries.class, PieChartSeries.class, GridColumnConfiguration.class,
        ValidationMessage.class}) {
      cdt(recordCdt, Record.class, Kind.RECORD);
    }

    Type<Record> parseModelTokens = cdt(ParseModelTokens.class, Record.class, Kind.RECORD);
    parseModelTokens.setProperties("tokens", LIST_OF_STRING);

    Type<Record> parseModel = cdt(ParseModel.class, Record.class, Kind.RECORD);
    parseModel.setProperties("name", STRING, "type", cdtType(ParseModelNodeType.class), "subtype", LIST_OF_VARIANT,
        "unlimited", cdtType(ParseModelUnlimitedParameterPosition.class), "isUnlimitedParam", BOOLEAN,
        "elementType", cdtType(ParseModelElementType.class), "elementName", VARIANT, "value", STRING,
        "path", LIST_OF_VARIANT, "isGenerated", BOOLEAN, "domain", STRING, "children", VARIANT,
        "tokens", parseModelTokens.listType, "details", VARIANT);

    Type<Record> nestedChoice = cdt(NestedChoice.class, Record.class, Kind.RECORD);
    nestedChoice.setProperties("id", VARIANT, "label", VARIANT, "selectable", BOOLEAN,
        "nestedChoices", nestedChoice.listType);

    cdt(ExpressionSuggestion.class, ExpressionSuggestion.class, Kind.PLAIN);
  }

  private final Long typeId;
  private final QName qname;
  private final String typeName;
  private final Kind kind;
  /** The Java class of a payload of this type: an array class for a list type. */
  private final Class<?> payloadClass;
  /** The element type of a list type, null for any other type. */
  private final Type<?> elementType;
  private Type<?> listType;
  private PropertyDescriptor[] properties = new PropertyDescriptor[0];

  private Type(Long typeId, QName qname, String typeName, Kind kind, Class<?> payloadClass, Type<?> elementType) {
    this.typeId = typeId;
    this.qname = qname;
    this.typeName = typeName;
    this.kind = kind;
    this.payloadClass = payloadClass;
    this.elementType = elementType;
  }

  private static <X> Type<X> plain(Long typeId, String localName, String typeName, Class<?> payloadClass) {
    Type<X> type = define(typeId, localName, typeName, payloadClass, Kind.PLAIN);
    if (payloadClass != Object.class) {
      TYPES_BY_PAYLOAD_CLASS.putIfAbsent(payloadClass, type);
      TYPES_BY_PAYLOAD_CLASS.putIfAbsent(type.listType.payloadClass, type.listType);
    }
    return type;
  }

  /** A CDT type named by the simple name of its class, with the next free id. */
  private static <X> Type<X> cdt(Class<?> cdtClass, Class<?> payloadClass, Kind kind) {
    String name = cdtClass.getSimpleName();
    return define(nextCdtId(), name, name, payloadClass, kind);
  }

  /** The next free id of a record or other non-list type; an id whose list id would be taken is skipped. */
  private static Long nextCdtId() {
    // Ids 64-127 are list ids, so are 192-255 and so on.
    if (nextCdtId % (2 * LIST_ID_OFFSET) == LIST_ID_OFFSET) {
      nextCdtId += LIST_ID_OFFSET;
    }
    return nextCdtId++;
  }

  private static Type<?> cdtType(Class<?> cdtClass) {
    return getType(new QName(TYPES_NAMESPACE, cdtClass.getSimpleName()));
  }

  /** Registers a type together with its list type. */
  private static <X> Type<X> define(Long typeId, String localName, String typeName, Class<?> payloadClass, Kind kind) {
    Type<X> type = new Type<>(typeId, new QName(TYPES_NAMESPACE, localName), typeName, kind, payloadClass, null);
    type.listType = new Type<>(Long.valueOf(typeId + LIST_ID_OFFSET), new QName(TYPES_NAMESPACE, "ListOf" + localName),
        "List of " + typeName, Kind.PLAIN, Array.newInstance(payloadClass, 0).getClass(), type);
    for (Type<?> registered : new Type<?>[] {type, type.listType}) {
      TYPES_BY_ID.put(registered.typeId, registered);
      TYPES_BY_QNAME.put(registered.qname, registered);
    }
    return type;
  }

  /** Sets the fields of a record type from pairs of field name and field type. */
  private void setProperties(Object... namesAndTypes) {
    properties = new PropertyDescriptor[namesAndTypes.length / 2];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = new PropertyDescriptor((String) namesAndTypes[2 * i], (Type<?>) namesAndTypes[2 * i + 1]);
    }
  }

  @SuppressWarnings("unchecked")
  private <X> Type<X> listType() {
    return (Type<X>) listType;
  }

  /**
   * The type with that id, or null for a null or unknown id.
   */
  @SuppressWarnings("rawtypes")
  public static Type getType(Number typeId) {
    return typeId == null ? null : TYPES_BY_ID.get(typeId.longValue());
  }

  /**
   * The type with that qualified name, or null for an unknown name.
   */
  @SuppressWarnings("rawtypes")
  public static Type getType(QName qname) {
    return TYPES_BY_QNAME.get(qname);
  }

  /**
   * Defines a record type of the caller's own, as the platform's data type service does, and
   * registers it with its list type as the built-in types are: by a new id and by its name in
   * TYPES_NAMESPACE. The fields come as pairs of field name and field type, which may be a record
   * type or a list type. A name defined again gets a new type, which the name then finds.
   */
  public static Type<Record> defineRecordType(String name, Object... fieldNamesAndTypes) {
    Type<Record> type = define(nextCdtId(), name, name, Record.class, Kind.RECORD);
    type.setProperties(fieldNamesAndTypes);
    return type;
  }

  /**
   * The scalar type of the type with that id: the element type of a list type, else the type itself.
   */
  @SuppressWarnings("rawtypes")
  public static Type typeOf(Long typeId) {
    return getType(typeId).typeOf();
  }

  /**
   * Parses a qualified name written as "{namespace}local" (or a bare local name).
   */
  public static QName getQualifiedName(String text) {
    return QName.valueOf(text);
  }

  public Long getTypeId() {
    return typeId;
  }

  public QName getQName() {
    return qname;
  }

  /** A readable name of the type, such as "Text" or "List of Number (Integer)". */
  public String getTypeName() {
    return typeName;
  }

  public boolean isListType() {
    return elementType != null;
  }

  public boolean isVariant() {
    return this == VARIANT;
  }

  public boolean isVariantOrListOfVariant() {
    return this == VARIANT || this == LIST_OF_VARIANT;
  }

  public boolean isEnumType() {
    return kind == Kind.ENUM;
  }

  public boolean isDictionaryType() {
    return this == DICTIONARY;
  }

  /** The list type of this type; a list type is its own list type. */
  @SuppressWarnings("rawtypes")
  public Type listOf() {
    return isListType() ? this : listType;
  }

  /** The element type of a list type, or this type itself for a scalar. */
  @SuppressWarnings("rawtypes")
  public Type typeOf() {
    return isListType() ? elementType : this;
  }

  /** An empty array whose run-time class is the array of the element type's payload class. */
  public Object[] emptyOf() {
    return (Object[]) Array.newInstance(typeOf().payloadClass, 0);
  }

  @SuppressWarnings("unchecked")
  public Value<T> nullValue() {
    if (this == VARIANT) {
      return (Value<T>) new Variant(NULL.nullValue());
    }
    return new Value<>(this, null);
  }

  /**
   * A value of this type. A variant is returned as it is when VARIANT is asked for it; any other
   * value or payload is wrapped in a new Variant. A list type copies an array of another class
   * into an array of its element's payload class (wrapping each element for a list of variant).
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <V extends T> Value<V> valueOf(V v) {
    if (this == VARIANT) {
      if (v instanceof Variant) {
        return (Value<V>) v;
      }
      Value<?> wrapped = v instanceof Value ? (Value<?>) v : payloadType(v).valueOf(v);
      return (Value<V>) new Variant(wrapped);
    }
    if (isListType() && v instanceof Object[] && v.getClass() != payloadClass) {
      Object[] source = (Object[]) v;
      Object[] items = (Object[]) Array.newInstance(elementType.payloadClass, source.length);
      for (int i = 0; i < source.length; i++) {
        items[i] = elementType == VARIANT ? ((Type) VARIANT).valueOf(source[i]) : source[i];
      }
      return (Value<V>) new Value<>(this, (T) items);
    }
    return (Value<V>) new Value<>(this, v);
  }

  @SuppressWarnings("rawtypes")
  private static Type payloadType(Object payload) {
    if (payload == null) {
      return NULL;
    }
    if (payload instanceof Record) {
      return ((Record) payload).getType();
    }
    Type type = TYPES_BY_PAYLOAD_CLASS.get(payload.getClass());
    if (type == null) {
      throw new IllegalArgumentException("No type for a value of " + payload.getClass());
    }
    return type;
  }

  public Datatype getDatatype() {
    PropertyDescriptor[] fields = getInstanceProperties();
    NamedTypedValue[] namedTypes = new NamedTypedValue[fields.length];
    for (int i = 0; i < fields.length; i++) {
      namedTypes[i] = new NamedTypedValue(fields[i].getName(), fields[i].getType().getTypeId());
    }
    return new Datatype(typeId, typeOf().getTypeId(), isListType(), kind == Kind.RECORD, namedTypes, typeName);
  }

  /** The fields of a record type in order; empty for any other type. */
  public PropertyDescriptor[] getInstanceProperties() {
    return properties.clone();
  }

  @Override
  public String toString() {
    return typeName;
  }

  /**
   * One field of a record type: its name and its type.
   */
  public static class PropertyDescriptor {
    private final String name;
    @SuppressWarnings("rawtypes")
    private final Type type;

    private PropertyDescriptor(String name, Type<?> type) {
      this.name = name;
      this.type = type;
    }

    public String getName() {
      return name;
    }

    @SuppressWarnings("rawtypes")
    public Type getType() {
      return type;
    }
  }
}
