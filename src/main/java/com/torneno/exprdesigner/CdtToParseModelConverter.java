/*
 * Rebuilds an EagerParseModel tree from a record-typed value whose fields mirror the model's
 * properties. create rejects null and non-record values, then createParseModel reads each field
 * through a small getter and feeds a builder. It recurses into children held either as a list or
 * as a dictionary, depending on the node type. One shared instance is exposed through getInstance.
 * Separate public helpers read type and subtype from any field-addressable model to answer type
 * and subtype questions.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class CdtToParseModelConverter implements ValueToParseModelConverter {
  private static final String INVALID_SUBTYPE_TYPE = "Invalid type: expected String or Integer. Actual subtype: %s";
  /**
   * Eagerly created single instance; the private constructor keeps other code from making more.
   */
  private static final CdtToParseModelConverter cdtToParseModelConverter = new CdtToParseModelConverter();
  private CdtToParseModelConverter() {}

  public static CdtToParseModelConverter getInstance(){
    return cdtToParseModelConverter;
  }

  @Override
  public EagerParseModel create(Value<?> value) {
    // Null values and values whose datatype is not a record give null rather than an error.
    if (Value.isNull(value) || !value.getType().getDatatype().isRecordType()) {
      return null;
    }
    return createParseModel(FluentRecord.create(value));
  }

  private static EagerParseModel createParseModel(FluentRecord fluentRecord) {
    if (fluentRecord == null) {
      return null;
    }

    ParseModelNodeType type = getNodeType(fluentRecord);
    List<ParseModelNodeSubtype> subtypes = getNodeSubtypes(fluentRecord);

    // Token lists are added one by one in record order, so each list keeps its slot position, such
    // as the prepended-token slot.
    EagerParseModel.Builder builder = EagerParseModel.Builder.create(type, subtypes.toArray(new ParseModelNodeSubtype[] {}));
    getTokens(fluentRecord).stream().forEach(tokens -> builder.addTokens(tokens));
    builder
      .setDomain(getDomain(fluentRecord))
      .setName(getName(fluentRecord))
      .setValue(getValue(fluentRecord))
      .setElementType(getElementType(fluentRecord))
      .setPath(getPath(fluentRecord))
      .setDetails(getDetails(fluentRecord))
      .setUnlimitedType(getUnlimitedParamPosition(fluentRecord));

    //setElementName based on type
    Object elementNameValue = getElementName(fluentRecord);
    // elementName holds either a String key or an Integer position; anything that is not a String,
    // including null, takes the Integer branch.
    if ( elementNameValue instanceof String) {
      builder.setElementName((String) elementNameValue);
    } else {
      builder.setElementIndex((Integer) elementNameValue);
    }

    if (getIsUnlimitedParam(fluentRecord)) {
      builder.markAsUnlimitedParam();
    }
    if (getIsGenerated(fluentRecord)) {
      builder.markAsGenerated();
    }

    //get children depending on trees vs lists
    if (EagerParseModel.childrenAreInList(type)) {
      List<EagerParseModel> children = getChildrenInList(fluentRecord);
      if (children.size() > 0) {
        builder.setChildren(children);
      }
    } else {
      Map<String, EagerParseModel> children = getChildrenInMap(fluentRecord);
      if (children != null) {
        builder.setChildren(getChildrenInMap(fluentRecord));
      }
    }

    return builder.build();
  }

  private static ParseModelNodeType getNodeType(FluentRecord fluentRecord) {
    Value<?> nodeTypeValue = fluentRecord.get("type");
    // Each field read in these getters asserts the field exists, so a missing field fails through
    // Assume rather than yielding null.
    Assume.notNull(nodeTypeValue);

    String nodeTypeName = (String) nodeTypeValue.getValue();
    return ParseModelNodeType.fromName(nodeTypeName);
  }

  private static List<ParseModelNodeSubtype> getNodeSubtypes(FluentRecord fluentRecord) {
    Value<?> nodeSubtypesValue = fluentRecord.get("subtype");
    Assume.notNull(nodeSubtypesValue);

    Variant[] nodeSubtypes = (Variant[]) nodeSubtypesValue.getValue();
    // Each subtype variant is unwrapped to its runtime payload, which may be a name or a numeric
    // type id.
    return Lists.newArrayList(nodeSubtypes).stream()
      .map(subtype -> subtype.getRuntimeValue().getValue())
      .map(CdtToParseModelConverter::getNodeSubtype)
      .collect(Collectors.toList());
  }

  private static ParseModelNodeSubtype getNodeSubtype(Object subtype) {
    // Strings are resolved by name and Integers by type id; any other class fails the assumption.
    Assume.that(subtype instanceof String || subtype instanceof Integer,
      String.format(CdtToParseModelConverter.INVALID_SUBTYPE_TYPE, subtype.getClass()));
    if (subtype instanceof String) {
      return ParseModelNodeSubtype.fromName((String) subtype);
    } else {
      return ParseModelNodeSubtype.fromTypeId((Integer) subtype);
    }
  }

  @SuppressWarnings("unchecked")
  private static List<List<String>> getTokens(FluentRecord fluentRecord) {
    Value<?> allTokensValue = fluentRecord.get("tokens");
    Assume.notNull(allTokensValue);

    // Each token record carries its own "tokens" string array, which becomes a fixed-size list
    // view through Arrays.asList.
    Record[] tokenLists = (Record[]) allTokensValue.getValue();
    return Lists.newArrayList(tokenLists).stream()
      .map(tokenList -> (String[]) tokenList.get("tokens"))
      .map(tokenArray -> Arrays.asList(tokenArray))
      .collect(Collectors.toList());
  }

  private static Domain getDomain(FluentRecord fluentRecord) {
    Value<?> domainValue = fluentRecord.get("domain");
    Assume.notNull(domainValue);
    return Domain.getDomain(getStringValue(domainValue));
  }

  private static String getName(FluentRecord fluentRecord) {
    Value<?> nameValue = fluentRecord.get("name");
    Assume.notNull(nameValue);
    return getStringValue(nameValue);
  }

  private static String getValue(FluentRecord fluentRecord) {
    Value<?> valueValue = fluentRecord.get("value");
    Assume.notNull(valueValue);
    return getStringValue(valueValue);
  }

  /**
   * Null-valued fields yield null; otherwise the payload is cast to String.
   */
  private static String getStringValue(Value<?> fieldValue) {
    return Value.isNull(fieldValue) ? null : (String) fieldValue.getValue();
  }

  private static Object getElementName(FluentRecord fluentRecord) {
    Value<?> elementNameValue = fluentRecord.get("elementName");
    Assume.notNull(elementNameValue);

    Value<?> elementName = elementNameValue.getRuntimeValue();
    // Returns the runtime payload, unwrapping a variant to the String or Integer that
    // createParseModel branches on.
    return Value.isNull(elementNameValue) ? null : elementName.getValue();
  }

  private static ParseModelElementType getElementType(FluentRecord fluentRecord) {
    Value<?> elementTypeValue = fluentRecord.get("elementType");
    Assume.notNull(elementTypeValue);

    String elementTypeName = (String) elementTypeValue.getValue();
    // A null or empty element type name maps to null instead of being looked up.
    return Strings.isNullOrEmpty(elementTypeName) ? null : ParseModelElementType.fromName(elementTypeName);
  }

  private static Object[] getPath(FluentRecord fluentRecord) {
    Value<?> pathValue = fluentRecord.get("path");
    Assume.notNull(pathValue);

    Variant[] path = (Variant[]) pathValue.getValue();
    // Path entries are variants unwrapped to their runtime payloads, e.g. a string key followed by
    // an integer index.
    return Lists.newArrayList(path).stream()
      .map(x -> x.getRuntimeValue().getValue())
      .collect(Collectors.toList())
      .toArray();
  }

  private static Value<?> getDetails(FluentRecord fluentRecord) {
    Value<?> detailsValue = fluentRecord.get("details");
    Assume.notNull(detailsValue);

    // Details stay a Value: null when the field is null, unwrapped once when stored as a variant,
    // otherwise returned as is.
    if(detailsValue.isNull()) {
      return null;
    }
    if(detailsValue.getType().isVariant()) {
      return detailsValue.getRuntimeValue();
    }

    return detailsValue;
  }

  private static UnlimitedParameterPosition getUnlimitedParamPosition(FluentRecord fluentRecord) {
    Value<?> unlimitedParameterPositionValue = fluentRecord.get("unlimited");
    Assume.notNull(unlimitedParameterPositionValue);
    return UnlimitedParameterPosition.fromName((String) unlimitedParameterPositionValue.getValue());
  }

  private static Boolean getIsUnlimitedParam(FluentRecord fluentRecord) {
    Value<?> isUnlimitedParamValue = fluentRecord.get("isUnlimitedParam");
    Assume.notNull(isUnlimitedParamValue);
    // Booleans are stored as integers; only a value equal to Type.BOOLEAN_TRUE counts as true, so
    // null or any other integer gives false.
    return Type.BOOLEAN_TRUE.equals((Integer) isUnlimitedParamValue.getValue());
  }

  private static Boolean getIsGenerated(FluentRecord fluentRecord) {
    Value<?> isGeneratedValue = fluentRecord.get("isGenerated");
    Assume.notNull(isGeneratedValue);
    return Type.BOOLEAN_TRUE.equals((Integer) isGeneratedValue.getValue());
  }

  @SuppressWarnings("unchecked")
  private static List<EagerParseModel> getChildrenInList(FluentRecord fluentRecord) {
    Value<?> childrenValue = fluentRecord.get("children");
    Assume.notNull(childrenValue);
    // Each child record is wrapped as a typed value of its own type before the recursive call.
    Record[] children = (Record[]) childrenValue.getRuntimeValue().getValue();

    return Lists.newArrayList(children).stream()
      .map(child -> createParseModel(FluentRecord.create(child.getType().valueOf(child))))
      .collect(Collectors.toList());
  }

  private static Map<String, EagerParseModel> getChildrenInMap(FluentRecord fluentRecord) {
    Value<?> childrenValue = fluentRecord.get("children");
    Assume.notNull(childrenValue);
    Long childrenTypeId = childrenValue.getRuntimeValue().getLongType();

    // Children count as map children only when the field's runtime type is a dictionary; any other
    // type returns null and the builder gets no children.
    if (!childrenTypeId.equals(AppianTypeLong.DICTIONARY)) {
      return null;
    }
    Dictionary children = (Dictionary) childrenValue.getRuntimeValue().getValue();

    Map<String, EagerParseModel> childrenMap = new ParseModelChildrenMap<>();
    // Each dictionary entry's runtime record becomes a child under the same key.
    for (String key : children.keySet()) {
      Value<Record> child = children.getValue(key).getRuntimeValue();
      childrenMap.put(key, createParseModel(FluentRecord.create(child)));
    }
    return childrenMap;
  }

  /**
   * Reads only the first subtype entry and returns its runtime payload as text, e.g. an Integer id
   * becomes its decimal string; a null or empty subtype array gives null.
   */
  public static String getSubtype(FieldAddressable parseModel){
    Value[] subtypeValue = (Value[]) parseModel.get("subtype");

    if (subtypeValue == null || subtypeValue.length == 0){
      return null;
    }

    Value subtypeRuntimeValue = subtypeValue[0].getRuntimeValue();

    Object subtype = subtypeRuntimeValue.getValue();

    if (subtype == null){
      return null;
    }

    return String.valueOf(subtype);
  }

  public static boolean isType(FieldAddressable parseModel, String expectedType) {
    String actualType = getType(parseModel);

    // A missing type gives false rather than an exception.
    return actualType == null ? false : actualType.equals(expectedType);
  }

  public static boolean isFunction(FieldAddressable parseModel){
    return isSubtype(parseModel, ParseModelNodeSubtype.FUNCTION);
  }

  public static boolean isSystemRule(FieldAddressable parseModel){
    return isSubtype(parseModel, ParseModelNodeSubtype.SYSTEMRULE);
  }

  private static boolean isSubtype(FieldAddressable parseModel, ParseModelNodeSubtype expectedSubtype){
    Preconditions.checkNotNull(parseModel, "ParseModel cannot be null.");
    String actualSubtype = getSubtype(parseModel);
    // Matches only when the first subtype's text equals the subtype's name, so a subtype stored as
    // a numeric id compares by its decimal text.
    return  actualSubtype == null ? false : actualSubtype.equals(expectedSubtype.getName());
  }

  /**
   * Reads through getValue rather than get, and converts the runtime payload to text.
   */
  private static String getType(FieldAddressable parseModel) {
    Value typeValue = parseModel.getValue("type");

    if (Value.isNull(typeValue)) {
      return null;
    }

    return String.valueOf(typeValue.getRuntimeValue().getValue());
  }
}
