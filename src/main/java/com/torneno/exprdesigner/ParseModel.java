/*
 * Defines a node of the expression designer's parse model tree, which is its node type, subtypes,
 * element position, source value, path, children, tokens and a details dictionary. Implementations
 * supply the abstract accessors. The default methods derive classification predicates and helpers
 * from them, chiefly `getType`, `getSubtypes`, `getChildren`, `getTokens` and `getDetails`. The
 * evaluated type is not a field of its own: it is read back from the details dictionary under the
 * `evaluatedType` key.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.KeyNotFoundException;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public interface ParseModel<T extends ParseModel> {

  String EVALUATED_TYPE = "evaluatedType";
  String EVALUATED_TYPE_SHOULD_BE_INTEGER = "The evaluated type for a parse model should always be an integer.";
  /**
   * Holds the quoted two-character source text of an empty string literal, compared against
   * `getValue` rather than against an empty Java string.
   */
  String EMPTY_STRING = "\"\"";

  T copy();

  T copy(ParseModelNodeSubtype... subtypes);

  ParseModelNodeType getType();

  default boolean isExpression() {
    return isType(ParseModelNodeType.EXPRESSION);
  }

  default boolean isKeyworded() {
    return isType(ParseModelNodeType.KEYWORDED);
  }

  default boolean isLiteral() {
    return isType(ParseModelNodeType.LITERAL);
  }

  default boolean isPositional() {
    return isType(ParseModelNodeType.POSITIONAL);
  }

  default boolean isType(ParseModelNodeType type) {
    return getType() == type;
  }

  List<ParseModelNodeSubtype> getSubtypes();

  /**
   * True if any one of the FUNCTION, SYSTEMRULE or RULE subtypes is present.
   */
  default boolean isCallable() {
    return isFunction() || isSystemRule() || isUserRule();
  }

  default boolean isFunction() {
    return hasSubtype(ParseModelNodeSubtype.FUNCTION);
  }

  /**
   * A list is a positional node that is not a function call. A node with an empty subtype list is
   * never treated as a list, even if positional.
   */
  default boolean isList() {
    List<ParseModelNodeSubtype> subtypes = getSubtypes();
    if ( subtypes.isEmpty() ) {
      return false;
    }
    else {
      return isPositional() && !isFunction();
    }
  }

  default boolean isUserRule() {
    return hasSubtype(ParseModelNodeSubtype.RULE);
  }

  default boolean isSystemRule() {
    return hasSubtype(ParseModelNodeSubtype.SYSTEMRULE);
  }

  default boolean isUnlimited() {
    return hasSubtype(ParseModelNodeSubtype.UNLIMITED);
  }

  default boolean hasSubtype(ParseModelNodeSubtype subtype) {
    List<ParseModelNodeSubtype> subtypes = getSubtypes();
    return subtypes == null ? false : subtypes.contains(subtype);
  }

  String getName();

  ParseModelElementType getElementType();

  default boolean isListItem() {
    return isElementType(ParseModelElementType.LIST_ITEM);
  }

  default boolean isRuleInput() {
    return isElementType(ParseModelElementType.RULE_INPUT);
  }

  default boolean isElementType(ParseModelElementType elementType) {
    return getElementType() == elementType;
  }

  Integer getElementIndex();

  /**
   * Only a positive index counts as indexed, so null and zero both mean "not indexed". The
   * converter applies the same rule when it emits the element name.
   */
  default boolean isIndexedElement() {
    Integer elementIndex = getElementIndex();
    return  elementIndex != null &&
            elementIndex > 0;
  }

  String getElementName();

  String getValue();

  Object[] getPath();

  T getChild(Object key) throws KeyNotFoundException;

  List<T> getChildren();

  T getChildByKey(String key) throws KeyNotFoundException;

  boolean hasChildWithKey(String key);

  T getChildByOneBasedIndex(int index);

  default int getChildCount() {
    List<T> children = getChildren();
    return children == null ? 0 : children.size();
  }

  default boolean hasChildren() {
    List<T> children = getChildren();
    return children != null && !children.isEmpty();
  }

  /**
   * Membership is decided by `equals`, so the result depends on the implementation's equality. A
   * null or childless parent gives false.
   */
  default boolean isFirstChildOf(ParseModel parent) {
    return parent != null && parent.getChildCount() > 0 && equals(parent.getChildren().get(0));
  }

  default boolean isLastChildOf(ParseModel parent) {
    if(parent != null) {
      int childCount = parent.getChildCount();
      return childCount > 0 && this.equals(parent.getChildren().get(childCount - 1));
    }
    return false;
  }

  /**
   * Covers three cases: a list with no children, a literal whose text is the quoted empty string,
   * and a literal whose evaluated type is the NULL type.
   */
  default boolean isNullOrEmptyOrEmptyList(){
    final boolean isEmptyList = this.isList() && !hasChildren();
    final boolean isEmptyString = this.isLiteral() && EMPTY_STRING.equals(getValue());
    final boolean isNull = this.isLiteral() && AppianTypeLong.NULL.equals(getEvaluatedTypeId());
    return isNull || isEmptyString || isEmptyList;
  }

  /**
   * Requires a literal with BOOLEAN evaluated type and text containing "true" in any case. For
   * example, "TRUE" and "true()" both match.
   */
  default boolean valueIsTrue(){
    String value = getValue();
    return  isLiteral() &&
      AppianTypeLong.BOOLEAN.equals(getEvaluatedTypeId()) &&
      !Strings.isNullOrEmpty(value) &&
      value.toLowerCase().contains("true");
  }

  default boolean valueIsFalse(){
    String value = getValue();
    return  isLiteral() &&
      AppianTypeLong.BOOLEAN.equals(getEvaluatedTypeId()) &&
      !Strings.isNullOrEmpty(value) &&
      value.toLowerCase().contains("false");
  }

  /**
   * Returns null when details or the key are absent. The stored Integer is widened to Long so it
   * can be compared with the `AppianTypeLong` constants through `equals`.
   */
  default Long getEvaluatedTypeId() {
    Value<?> evaluatedType = getValueFromDetails(EVALUATED_TYPE);
    if (Value.isNull(evaluatedType)) {
      return null;
    }
    Value<Integer> runtimeValue = (Value<Integer>)evaluatedType.getRuntimeValue();
    Assume.that(Type.INTEGER.equals(runtimeValue.getType()), EVALUATED_TYPE_SHOULD_BE_INTEGER);
    return runtimeValue.getValue().longValue();
  }

  /**
   * Missing details yield a typed null Value rather than Java null, so callers can test the result
   * with `Value.isNull`.
   */
  default Value<?> getValueFromDetails(String key) {
    Value<Dictionary> details = (Value<Dictionary>)getDetails();
    if (Value.isNull(details)) {
      return Type.NULL.nullValue();
    }

    Dictionary detailsValue = details.getValue();
    return detailsValue.getValue(key);
  }

  /**
   * Builds a new list that keeps child order and drops every child flagged as generated.
   */
  default List<T> getNonGeneratedChildren() {
    List<T> nonGeneratedChildren = new ArrayList<>();
    for (T child : getChildren()) {
      if (!child.isGenerated()) {
        nonGeneratedChildren.add(child);
      }
    }

    return nonGeneratedChildren;
  }

  boolean childrenAccessibleByIndex();

  boolean childrenAccessibleByKey();

  boolean isGenerated();

  Value<?> getDetails();

  UnlimitedParameterPosition getUnlimitedParameterPosition();

  boolean isUnlimitedParam();

  Domain getDomain();

  List<List<String>> getTokens();

  /**
   * The outer token list is ordered, so its first entry is the prepended tokens. With a single
   * entry, this method and `getAppendedTokens` return the same list.
   */
  default List<String> getPrependedTokens() {
    List<List<String>> tokens = getTokens();
    if (tokens != null && !tokens.isEmpty()) {
      return tokens.get(0);
    }
    return null;
  }

  default List<String> getAppendedTokens() {
    List<List<String>> tokens = getTokens();
    if (tokens != null && !tokens.isEmpty()) {
      return tokens.get(tokens.size() - 1);
    }
    return null;
  }

  boolean equivalentTo(ParseModel<?> other);

  /**
   * Null-aware comparison: two nulls are equivalent, and a null first argument with a non-null
   * second is not. Otherwise the check delegates to the first model's instance method.
   */
  public static boolean equivalentTo(ParseModel<?> parseModel, ParseModel<?> otherParseModel) {
    return  parseModel == null ?
            otherParseModel == null :
            parseModel.equivalentTo(otherParseModel);
  }

  <F extends FieldAddressable> Value<F> toValue();
}
