package com.torneno.exprdesigner.presentation;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import com.torneno.exprdesigner.ParseModelNodeType;
import com.torneno.exprdesigner.data.VariableExpression;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Wraps expression and literal nodes, and positional nodes that are not functions. create returns
 * a shared instance with a null node for anything else.
 */
public class LeafParseModelFieldAddressableReader extends BaseParseModelFieldAddressableReader {
  /**
   * This shared instance has a null node. Getters guarded by checkState throw on it, and the
   * parameter and index checks return false.
   */
  private static final LeafParseModelFieldAddressableReader INVALID_LEAF_NODE =
      new LeafParseModelFieldAddressableReader(null) {
        @Override
        public boolean isValidLeafNode() {
          return false;
        }
      };

  /**
   * Both are built from the value field on first use and then kept for the life of this reader.
   */
  private TokenList tokens;
  private VariableExpression variable;

  private LeafParseModelFieldAddressableReader(FieldAddressable node) {
    super(node);
  }

  private static boolean isLeaf(FieldAddressable node) {
    Value<?> typeValue = getField(node, "type");
    if (typeValue == null) {
      return false;
    }
    // The type is read through its runtime value and compared case-sensitively.
    String type = String.valueOf(typeValue.getRuntimeValue().getValue());

    if (!isPossibleLeafType(type)) {
      return false;
    }

    // A positional node whose first subtype is a function is a call, not a leaf.
    if (ParseModelNodeType.POSITIONAL.toString().equals(type) && isFunction(node)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Takes a FieldAddressable and determines if it is a leaf node: an expression, a literal, or a
   * positional node that is not a function.
   *
   * @return If the FieldAddressable represents a leaf, a valid
   *     LeafParseModelFieldAddressableReader is returned. Otherwise, an invalid one is returned.
   */
  public static LeafParseModelFieldAddressableReader create(FieldAddressable node) {
    if (!isLeaf(node)) {
      return INVALID_LEAF_NODE;
    } else {
      return new LeafParseModelFieldAddressableReader(node);
    }
  }

  private static boolean isFunction(FieldAddressable node) {
    return ParseModelNodeSubtype.FUNCTION == getFirstSubtype(node);
  }

  private static boolean isPossibleLeafType(String type) {
    return ParseModelNodeType.EXPRESSION.toString().equals(type)
        || ParseModelNodeType.LITERAL.toString().equals(type)
        || ParseModelNodeType.POSITIONAL.toString().equals(type);
  }

  private TokenList getTokens() {
    if (tokens == null) {
      Lex lex = new Lex(getExpression(), true);
      tokens = lex.getTokens();
    }
    return tokens;
  }

  /**
   * @throws IllegalStateException if this leaf is not a valid variable.
   */
  @Override
  public Domain getDomain() {
    // getVariable parses the expression even when it is not a variable, so this check must pass
    // before its domain or name is used.
    Preconditions.checkState(isValidVariable());
    return getVariable().getDomain();
  }

  /**
   * @throws IllegalStateException if this leaf is not a valid variable.
   */
  @Override
  public String getName() {
    Preconditions.checkState(isValidVariable());
    return getVariable().getName();
  }

  private VariableExpression getVariable() {
    if (variable == null) {
      variable = VariableExpression.create(getExpression());
    }
    return variable;
  }

  /**
   * @return Whether this is a valid leaf node.
   */
  public boolean isValidLeafNode() {
    return true;
  }

  public boolean isValidVariable() {
    return getVariable().isValidVariable();
  }

  /** @return Whether the element name of the leaf ends with `value`. */
  public boolean isValueParameter() {
    return isValidLeafNode() && elementNameEndsWith(VALUE);
  }

  /** @return Whether the element name of the leaf ends with `saveinto`. */
  public boolean isSaveIntoParameter() {
    return isValidLeafNode() && elementNameEndsWith(SAVE_INTO);
  }

  /**
   * Returns whether the index type in the <code>details</code> of this leaf matches the expected
   * index type.
   *
   * @param indexType The expected index type.
   * @return Whether the <code>indexType</code> field of this leaf's <code>details</code> is equal
   *     to <code>indexType</code>.
   */
  public boolean indexTypeEquals(String indexType) {
    Preconditions.checkNotNull(indexType, "Parameter indexType should not be null.");
    if (!isValidLeafNode()) {
      return false;
    }
    Value details = getField("details");
    // details must be a dictionary or record. Otherwise the two-key getField below would throw
    // IllegalStateException instead of returning false.
    if (details == null || !(details.getRuntimeValue().getValue() instanceof FieldAddressable)) {
      return false;
    }
    Value value = getField("details", "indexType");
    if (value == null) {
      return false;
    }
    // This compares the raw field value exactly, such as "DOT", with no case folding.
    return Objects.equal(indexType, value.getValue());
  }

  /**
   * @throws IllegalStateException If this is an invalid leaf node.
   * @return The expression corresponding to this leaf.
   */
  public String getExpression() {
    Preconditions.checkState(isValidLeafNode());
    return getValue();
  }

  /**
   * @throws IllegalStateException If this is an invalid leaf node.
   * @return The keys of the dot indices that occur in the expression.
   */
  public String[] getIndices() {
    Preconditions.checkState(isValidLeafNode());
    List<String> indices = Lists.newArrayList();
    // Only dot-index tokens are collected, in the order they appear. For example, an expression
    // with two dot indices yields two keys.
    for (TokenText token : getTokens()) {
      if (token.getToken() instanceof Id) {
        Id index = (Id) token.getToken();
        if (index.isDot()) {
          indices.add(index.getKey());
        }
      }
    }
    return indices.toArray(new String[indices.size()]);
  }

  /**
   * @throws IllegalStateException If this is an invalid leaf node.
   * @return Whether the expression corresponding to this leaf uses dot indexing.
   */
  public boolean isIndexed() {
    Preconditions.checkState(isValidLeafNode());
    // The same token scan as getIndices, but it stops at the first dot index.
    for (TokenText token : getTokens()) {
      if (token.getToken() instanceof Id) {
        Id index = (Id) token.getToken();
        if (index.isDot()) {
          return true;
        }
      }
    }
    return false;
  }
}
