/*
 * Builds the parse-model CDT record for one EagerParseModel by supplying each field's value to the
 * ParseModelConverter base class through the overridden get*Value hooks. Every hook finds its
 * target Type through getParseModelRelatedType, which fills a static name-to-Type map on first use
 * while holding the class lock, so all instances share the types resolved once. Children become
 * nested records through toValue, which uses the record converter created for each child. The
 * static helpers give callers outside a conversion the resolved parse-model type and its list
 * type.
 */
package com.torneno.exprdesigner;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;
import com.torneno.core.util.FluentValueList;
import com.torneno.type.cdt.ParseModelTokens;
import com.torneno.type.cdt.ParseModelUnlimitedParameterPosition;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Converts an EagerParseModel to an instance of the ParseModel CDT type
 */
public final class ParseModelToValueCdtConverter extends ParseModelConverter {

  /**
   * Keys of the shared type map, one for each CDT type this converter fills or exposes.
   */
  private static final String PARSE_MODEL = "parseModel";
  private static final String PARSE_MODEL_LIST = "parseModelList";
  private static final String PARSE_MODEL_NODE_TYPE = "parseModelNodeType";
  private static final String PARSE_MODEL_UNLIMITED_PARAMETER_POSITION = "parseModelUnlimitedParameterPosition";
  private static final String PARSE_MODEL_ELEMENT_TYPE = "parseModelElementType";
  private static final String PARSE_MODEL_TOKENS = "parseModelTokens";

  /**
   * Null until the first lookup, and written only from the synchronized getParseModelRelatedType,
   * so every read goes through that method and not through this field.
   */
  private static Map<String, Type> parseModelRelatedTypes = null;
  /**
   * The model whose fields are converted; set once in the constructor.
   */
  private final EagerParseModel instance;

  ParseModelToValueCdtConverter(EagerParseModel instance) {
    this.instance = instance;
  }

  /**
   * Synchronized so that concurrent first calls build the map only once; a key not put by
   * initializeParseModelRelatedTypes gives null.
   */
  private static synchronized Type getParseModelRelatedType(String typeName) {
    if (parseModelRelatedTypes == null) {
      initializeParseModelRelatedTypes();
    }

    return parseModelRelatedTypes.get(typeName);
  }

  private static void initializeParseModelRelatedTypes() {
    // The map is published before it is filled, which is why the only caller holds the class lock
    // while this runs.
    parseModelRelatedTypes = Maps.newHashMap();
    parseModelRelatedTypes.put(PARSE_MODEL, Type.getType(com.torneno.type.cdt.value.autogen.ParseModel.QNAME));
    parseModelRelatedTypes.put(PARSE_MODEL_LIST,
        Type.getType(com.torneno.type.cdt.value.autogen.ParseModel.QNAME).listOf());
    // These types are found by the simple class name under one fixed types namespace, so renaming
    // those classes changes the QName that is looked up.
    parseModelRelatedTypes.put(PARSE_MODEL_NODE_TYPE,
        getTypeByLocalPart(com.torneno.type.cdt.ParseModelNodeType.class.getSimpleName()));
    parseModelRelatedTypes.put(PARSE_MODEL_UNLIMITED_PARAMETER_POSITION,
        getTypeByLocalPart(ParseModelUnlimitedParameterPosition.class.getSimpleName()));
    parseModelRelatedTypes.put(PARSE_MODEL_ELEMENT_TYPE,
        getTypeByLocalPart(com.torneno.type.cdt.ParseModelElementType.class.getSimpleName()));
    parseModelRelatedTypes.put(PARSE_MODEL_TOKENS, Type.getType(ParseModelTokens.QNAME));
  }

  /**
   * Resolves the local part through Type.getType as a QName in the fixed types namespace.
   */
  private static Type getTypeByLocalPart(String localPart) {
    final String TYPES_NAMESPACE = "http://www.appian.com/ae/types/2009";

    QName qName = new QName(TYPES_NAMESPACE, localPart);
    return Type.getType(qName);
  }

  @Override
  protected EagerParseModel getInstance() {
    return instance;
  }

  @Override
  protected Type getTargetConversionType() {
    return getParseModelRelatedType(PARSE_MODEL);
  }

  @Override
  protected Value<?> getUnlimitedTypeValue() {
    UnlimitedParameterPosition unlimitedParameterPosition = instance.getUnlimitedParameterPosition();
    // A null position becomes the empty string passed to valueOf, not the type's null value as in
    // getElementTypeValue.
    String unlimitedParameterPositionString = unlimitedParameterPosition != null ? unlimitedParameterPosition.toString() : "";
    return getParseModelRelatedType(PARSE_MODEL_UNLIMITED_PARAMETER_POSITION)
        .valueOf(unlimitedParameterPositionString);
  }

  @Override
  protected Value<?> getElementTypeValue() {
    ParseModelElementType elementType = instance.getElementType();
    Type parseModelElementType = getParseModelRelatedType(PARSE_MODEL_ELEMENT_TYPE);
    // A null element type gives the CDT type's null value; otherwise the element type's toString
    // text is passed to valueOf.
    return elementType == null ? parseModelElementType.nullValue()
        : parseModelElementType.valueOf(elementType.toString());
  }

  @Override
  protected Value<?> getChildrenValue() {
    return super.getChildrenValue();
  }

  @Override
  protected Value<?> getElementNameValue() {
    return super.getElementNameValue();
  }

  @Override
  protected Value<?> emptyChildrenList() {
    // Built from the list type's own empty array, so the value carries the list-of-parse-model
    // type and is not null.
    Type listOfParseModelType = getParseModelRelatedType(PARSE_MODEL).listOf();
    Object emptyOf[] = listOfParseModelType.emptyOf();
    return listOfParseModelType.valueOf(emptyOf);
  }

  @Override
  protected Value<?> getTypeValue() {
    Type nodeTypeCdt = getParseModelRelatedType(PARSE_MODEL_NODE_TYPE);
    // The node type is converted from its toString text; getType() is dereferenced directly.
    return nodeTypeCdt.valueOf(instance.getType().toString());
  }

  @Override
  protected Value<?> getTokensValue() {
    Type parseModelTokensType = getParseModelRelatedType(PARSE_MODEL_TOKENS);
    // Each inner token list becomes one tokens record that holds a list of strings, and these
    // records are folded into one FluentValueList typed by the tokens type id. For tokens
    // [["a","b"],["c"]] the result is a two-record list whose first record has the tokens field
    // {"a","b"}.
    return instance.getTokens().stream()
    .map(tokenList -> {
      Value tokenListValue = Type.LIST_OF_STRING.valueOf(tokenList.toArray(new String[tokenList.size()]));
      return FluentRecord.create(parseModelTokensType).put("tokens", tokenListValue).toValue();
    }).reduce(FluentValueList.create(), (valueList, tokenValue) -> valueList.add(tokenValue),
        (valueList, ignored) -> valueList).toValue(parseModelTokensType.getTypeId().longValue());
  }

  @Override
  protected Value<?> getSubtypeValue() {
    // Subtypes are converted by ParseModelNodeSubtype's own value converter and not by a type from
    // the shared map.
    return ParseModelNodeSubtype.ParseModelNodeSubtypeValueConverter.toValue(instance.getSubtypes());
  }

  @Override
  protected Value<?> getDetailsValue() {
    // Makes the field always hold a Variant: null becomes the Variant null value, a value already
    // of variant type is passed through, and any other value, for example a string, is boxed in a
    // new Variant.
    Value<?> detailsValue = instance.getDetails();
    if (detailsValue == null) {
      return Type.VARIANT.nullValue();
    }
    return detailsValue.getType().isVariant() ? detailsValue : Type.VARIANT.valueOf(new Variant(detailsValue));
  }

  @Override
  protected Value<FieldAddressable> toValue(EagerParseModel child) {
    // Gives the nested record for one child, produced by the record converter created for it.
    return createRecordConverter(child).toValue();
  }

  public static Type<Object> getParseModelType() {
    return getParseModelRelatedType(PARSE_MODEL);
  }

  public static Type<Object> getParseModelListType() {
    return getParseModelRelatedType(PARSE_MODEL_LIST);
  }

  /**
   * Wraps a record that is already built as a value of the parse-model type, with no field
   * conversion.
   */
  public static Value<? extends FieldAddressable> toParseModelCDTValue(FieldAddressable parseModel) {
    return ParseModelToValueCdtConverter.getParseModelType().valueOf(parseModel);
  }

}
