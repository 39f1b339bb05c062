/*
 * Reads fields of a parse model node held as a FieldAddressable. Each stored value is unwrapped to
 * its runtime value, and nested dictionaries or records are walked by key path. Subclasses wrap
 * one node and supply its name and domain. The static forms of getField and getFirstSubtype let a
 * subclass classify a raw node before building a reader for it. Subtype entries are turned into
 * ParseModelNodeSubtype values, whether they are strings, integers or variants holding either. The
 * literal, null-type and empty-list checks combine reads of the type, subtype, children, value and
 * details fields.
 */
package com.torneno.exprdesigner.presentation;

import com.appian.core.base.Assume;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import com.torneno.exprdesigner.ParseModelNodeType;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class BaseParseModelFieldAddressableReader {
  private static final Logger LOG = Logger.getLogger(BaseParseModelFieldAddressableReader.class);

  private static final String NOT_FIELD_ADDRESSABLE_MESSAGE =
      "The value at key %s is not a Dictionary or Record.";
  private static final String SUBTYPE_CAN_ONLY_CONTAIN_STRING_OR_INTEGER =
      "The subtype list can only contain a string or integer, but found: %s";
  /**
   * The wrapped node. A subclass builds a shared instance with this set to null, so every call
   * that reaches the node must be guarded in that subclass.
   */
  private final FieldAddressable parseModelNode;

  protected static final String DISPLAY_VALUE = "displayvalue";
  protected static final String VALUE = "value";
  protected static final String SAVE_INTO = "saveinto";
  protected static final String INVALID_TYPE = "EagerParseModel has no type field.";
  private static final String INVALID_SUBTYPE_TYPE =
      "EagerParseModel has invalid Appian type (%s) for 'subType' field";

  private static final String EVALUATED_TYPE_SHOULD_BE_INTEGER =
      "The evaluated type for a parse model should always be an integer.";
  private static final String EVALUATED_TYPE = "evaluatedType";

  /**
   * Holds two double-quote characters and is matched against getValue(), so a literal whose text
   * is exactly "" counts as a null type.
   */
  private static final String EMPTY_STRING = "\"\"";

  public abstract String getName();

  public abstract Domain getDomain();

  public BaseParseModelFieldAddressableReader(FieldAddressable parseModelNode) {
    this.parseModelNode = parseModelNode;
  }

  protected FieldAddressable getParseModelNode() {
    return parseModelNode;
  }

  /** @return Whether the node corresponding to {@link #parseModelNode} is generated. */
  public boolean isGenerated() {
    // Only the exact Type.BOOLEAN_TRUE value counts as generated. Any other value, or none, gives
    // false.
    Value<?> isGenerated = getField("isGenerated");
    return isGenerated != null && Objects.equal(Type.BOOLEAN_TRUE, isGenerated.getValue());
  }

  /**
   * Returns whether {@link #getParseModelNode()} is a positional, non-function node without
   * children.
   *
   * @return Whether the node corresponding to {@link #parseModelNode} is an empty list.
   */
  public boolean isEmptyList() {
    // A node with no subtype is never treated as an empty list.
    ParseModelNodeSubtype subtype = getFirstSubtype();
    if (subtype == null) {
      return false;
    }
    // The node must be positional and also have a first subtype for which doesCorrespondToType
    // holds; failing either check returns false.
    boolean isNotFunction = subtype.doesCorrespondToType();
    boolean isPositional = ParseModelNodeType.POSITIONAL.toString().equals(getField("type").getValue());
    if (isPositional && isNotFunction) {
      Value<?> children = getField("children");
      boolean hasNoChildren;
      // A missing children field counts the same as an empty array, so a qualifying positional
      // node with no children field returns true.
      if (children == null) {
        hasNoChildren = true;
      } else {
        // A children value that is present must be an Object[]; only its length is checked.
        Assume.that(children.getValue() instanceof Object[]);
        Object[] childrenArr = (Object[]) children.getValue();
        hasNoChildren = childrenArr.length == 0;
      }

      return hasNoChildren;
    }
    return false;
  }

  /**
   * Traverses {@link #parseModelNode} such that <code>getField("foo", "bar", "baz")</code> is
   * equivalent to <code>get("foo")["bar"]["baz"]</code> in Appian.
   *
   * @param path Components of the key.
   * @return The value corresponding to the key path, or null if a value on the path is null.
   * @throws IllegalStateException if any of the intermediate values are not a dictionary or
   *     record.
   */
  public Value<?> getField(String... path) {
    return getField(getParseModelNode(), path);
  }

  protected static Value<?> getField(FieldAddressable node, String... path) {
    Preconditions.checkNotNull(path, "Parameter path should not be null.");
    Preconditions.checkArgument(path.length > 0, "Parameter path must have at least one item.");
    // Each step reads one key and then recurses on the remaining keys. For the path {"details",
    // "indexType"}, it reads details, requires that value to be FieldAddressable, and then reads
    // indexType from it.
    Value<?> fieldValue = node.getValue(path[0]);
    // A null anywhere along the path ends the walk with null rather than an exception.
    if (Value.isNull(fieldValue)) {
      return null;
    }
    // The runtime value is both returned and used for descending, so wrapped values are unwrapped
    // at every level.
    Value<?> fieldRuntimeValue = fieldValue.getRuntimeValue();
    if (path.length == 1) {
      return fieldRuntimeValue;
    }
    Object field = fieldRuntimeValue.getValue();
    // Only intermediate values must be addressable; the final value may be of any type.
    if (!(field instanceof FieldAddressable)) {
      throw new IllegalStateException(String.format(NOT_FIELD_ADDRESSABLE_MESSAGE, path[0]));
    }
    return getField((FieldAddressable) field, Arrays.copyOfRange(path, 1, path.length));
  }

  public boolean isNullType() {
    // Returns true for a literal whose details.evaluatedType is the null type id, or whose value
    // text is the empty-string marker. Non-literals are never null types.
    return isLiteralType() && (evaluatedTypeIsNull() || isEmptyString());
  }

  private boolean isEmptyString() {
    return EMPTY_STRING.equals(getValue());
  }

  private boolean isLiteralType() {
    Value<?> type = getField("type");
    if (type == null) {
      return false;
    }

    // Compared without regard to case, unlike the exact match used for the positional type in
    // isEmptyList.
    String typeName = String.valueOf(type.getValue());
    return ParseModelNodeType.LITERAL.toString().equalsIgnoreCase(typeName);
  }

  private boolean evaluatedTypeIsNull() {
    Value<?> evaluatedType = getField("details", EVALUATED_TYPE);
    // If details or evaluatedType is missing, the type is not known to be null, so this returns
    // false.
    if (evaluatedType == null) {
      return false;
    }

    Value<Integer> runtimeValue = evaluatedType.getRuntimeValue();
    Assume.that(Type.INTEGER.equals(runtimeValue.getType()), EVALUATED_TYPE_SHOULD_BE_INTEGER);

    // The integer is widened to long so it can be compared with the AppianTypeLong.NULL id.
    return AppianTypeLong.NULL.equals(runtimeValue.getValue().longValue());
  }

  public String getValue() {
    Value<?> value = getField(VALUE);
    if (value == null) {
      // A missing value yields an empty string, never null, so callers can compare its text
      // directly.
      return "";
    }
    return String.valueOf(value.getValue());
  }

  public boolean elementNameEndsWith(String suffix) {
    Value<?> elementName = getParseModelNode().getValue("elementName");
    return stringValueEndsWith(suffix, elementName);
  }

  private boolean stringValueEndsWith(String suffix, Value<?> name) {
    if (Value.isNull(name)) {
      // A missing element name matches only a null or empty suffix.
      return Strings.isNullOrEmpty(suffix);
    }
    // Both the trimmed runtime text and the suffix are lowercased, so "fooValue " ends with
    // "value".
    String nameStr = String.valueOf(name.getRuntimeValue()).trim().toLowerCase();
    return nameStr.endsWith(suffix.toLowerCase());
  }

  /**
   * @return The first {@link ParseModelNodeSubtype} of {@link #getParseModelNode()}, or null if
   *     the node does not have a subtype.
   */
  protected ParseModelNodeSubtype getFirstSubtype() {
    return getFirstSubtype(getParseModelNode());
  }

  protected static ParseModelNodeSubtype getFirstSubtype(FieldAddressable node) {
    List<ParseModelNodeSubtype> subtypes = getSubtypes(node);
    // An empty subtype list yields null.
    if ((subtypes == null) || (subtypes.isEmpty())) {
      return null;
    }
    return subtypes.get(0);
  }

  /**
   * Gets the {@link ParseModelNodeSubtype}s of {@link #getParseModelNode()}. Returns an empty list
   * if the node has no subtype field.
   */
  public List<ParseModelNodeSubtype> getSubtypes() {
    return getSubtypes(getParseModelNode());
  }

  private static List<ParseModelNodeSubtype> getSubtypes(FieldAddressable node) {
    Object[] subtypeValues = getSubtypeFieldValues(node);
    List<ParseModelNodeSubtype> subtypes = Lists.newArrayList();
    // Names and type ids are mapped separately. Any other element type stops the read with an
    // IllegalStateException.
    for (Object subtype : subtypeValues) {
      if (subtype instanceof String) {
        subtypes.add(ParseModelNodeSubtype.fromName((String) subtype));
      } else if (subtype instanceof Integer) {
        subtypes.add(ParseModelNodeSubtype.fromTypeId(((Integer) subtype).intValue()));
      } else {
        throw new IllegalStateException(
            String.format(
                SUBTYPE_CAN_ONLY_CONTAIN_STRING_OR_INTEGER, subtype.getClass().getName()));
      }
    }
    return subtypes;
  }

  private static Object[] getSubtypeFieldValues(FieldAddressable node) {
    Value subtypes = node.getValue("subtype");
    if (Value.isNull(subtypes)) {
      // A missing subtype field becomes an empty array, so readers see an empty list rather than
      // null.
      return new Object[0];
    }
    subtypes = subtypes.getRuntimeValue();
    Assume.that(
        subtypes.getType().isListType(), "EagerParseModel field 'subType' should always be a list.");
    // Typed string or integer lists are returned as their arrays. A list of variants is unwrapped
    // element by element.
    if (Type.LIST_OF_STRING.equals(subtypes.getType())
        || Type.LIST_OF_INTEGER.equals(subtypes.getType())) {
      return (Object[]) subtypes.getValue();
    } else if (Type.LIST_OF_VARIANT.equals(subtypes.getType())) {
      return getValuesFromListOfVariant(subtypes);
    }

    // Any other list type is logged before it is thrown, so the failure is recorded even if a
    // caller catches it.
    String errMessage = String.format(INVALID_SUBTYPE_TYPE, subtypes.getType().getTypeName());
    LOG.error(errMessage);

    throw new IllegalStateException(errMessage);
  }

  private static Object[] getValuesFromListOfVariant(Value<Variant[]> subtypes) {
    Variant[] subtypeVariantValues = subtypes.getValue();
    Object[] subtypeValues = new Object[subtypeVariantValues.length];
    for (int i = 0; i < subtypeVariantValues.length; i++) {
      Variant subtypeVariantValue = subtypeVariantValues[i];
      Assume.that(
          !Value.isNull(subtypeVariantValue), "A value within a subtype field should never be null.");
      // Each variant is reduced to its runtime value, so getSubtypes sees a plain String or
      // Integer.
      Value runtimeValue = subtypeVariantValue.getRuntimeValue();
      subtypeValues[i] = runtimeValue.getValue();
    }
    return subtypeValues;
  }
}
