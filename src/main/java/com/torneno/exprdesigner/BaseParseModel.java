/*
 * Gives parse models child lookup, deep equivalence and a readable dump, leaving storage of the
 * children to subclasses. A subclass keeps its children either in a list, reached by 1-based
 * index, or in a map, reached by string key. getChild accepts either form, unwrapping a Variant
 * first, and routes to the key or index lookup. Lookup failures inside that routing come back as
 * KeyNotFoundException. equivalentTo compares every property, then walks both child collections
 * recursively through ParseModel.equivalentTo, and toString prints the same properties.
 */
package com.torneno.exprdesigner;

import com.torneno.core.data.Variant;
import com.torneno.exceptions.KeyNotFoundException;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Base class for a Parse Model, that handles all of the instance functions required to operate as a ParseModel.
 *
 * @param <T>
 *          the type of the child parse models
 */
public abstract class BaseParseModel<T extends BaseParseModel> implements ParseModel<T> {
  /**
   * Message templates; the %s placeholders are filled by Preconditions or String.format with the
   * offending index, key or class.
   */
  private static final String NULL_INDEX_OR_KEY = "The index or key must not be null.";
  private static final String NULL_KEY = "The key must not be null.";
  private static final String NULL_INDEX = "The index must not be null.";

  private static final String NO_CHILD_EXISTS_FOR_KEY = "No child exists for the key %s.";
  private static final String CHILDREN_NOT_IN_MAP = "Could not find child at key: %s. Children are in a list and must be accessed by index.";
  private static final String CHILD_NOT_FOUND = "Unable to get child at index or key %s.";
  private static final String INVALID_INDEX_OR_KEY_TYPE = "Invalid index or key type for: %s. The type was %s, but must be String or Integer.";
  private static final String CHILDREN_NOT_IN_LIST = "Could not find child at index: %s. Children are in a map and must be accessed by key.";
  private static final String INVALID_INDEX = "Index is invalid: %s. Paths are 1-based.";
  private static final String HAS_NO_CHILDREN = "Cannot get the child at index or key %s. This parse model has no children.";
  
  // Subclasses override these to manage the child data structures
  protected abstract List<T> getChildrenList();
  /**
   * Either collection may be null; equivalence and toString treat null as "this model has no
   * children stored that way", distinct from an empty collection.
   */
  protected abstract Map<String,T> getChildrenMap();

  /**
   * Get the child associated with the given {@code indexOrKey}.
   * <p/>
   * If the child exists in this parse model, then return it, otherwise throw an exception.
   *
   * @param indexOrKey
   *          the one-based index or key to use for the child
   * @return the child parse model
   * @throws KeyNotFoundException
   *           if the child cannot be found
   */
  @Override
  public T getChild(Object indexOrKey) throws KeyNotFoundException {
    // These checks sit outside the try block, so a childless model or a null argument throws
    // IllegalStateException or IllegalArgumentException directly instead of KeyNotFoundException.
    Preconditions.checkState(hasChildren(), HAS_NO_CHILDREN, indexOrKey);
    Preconditions.checkArgument(indexOrKey != null, NULL_INDEX_OR_KEY);

    try {
      Object idxOrKey = indexOrKey;
      // A Variant is reduced to its runtime value, so a wrapped "name" or 2 is dispatched exactly
      // like the plain String or Integer.
      if (idxOrKey instanceof com.torneno.core.data.Variant) {
        idxOrKey = ((Variant) idxOrKey).getRuntimeValue().getValue();
      }

      if (idxOrKey instanceof String) {
        return getChildByKey((String) idxOrKey);
      } else if (idxOrKey instanceof Integer) {
        return getChildByOneBasedIndex((Integer) idxOrKey);
      }
      
    } catch (KeyNotFoundException | IndexOutOfBoundsException | IllegalStateException e ) {
      // Only missing keys, out-of-range indexes and wrong-storage state errors are wrapped. An
      // empty key or an index below 1 fails a checkArgument in the helper and escapes as
      // IllegalArgumentException.
      throw new KeyNotFoundException(String.format(CHILD_NOT_FOUND, indexOrKey), e); // Chain Exceptions
    }
    // Reached for any value that is neither String nor Integer after unwrapping; for example 2L (a
    // Long) ends here rather than being treated as index 2.
    throw new IllegalArgumentException(String.format(INVALID_INDEX_OR_KEY_TYPE, indexOrKey, indexOrKey.getClass()));
  }

  /**
   * Obtain the child given by the key
   * 
   * @param key
   *          the child's key from within this parse model, must not be empty nor null
   * @return the child
   */
  @Override
  public T getChildByKey(String key) throws KeyNotFoundException {
    // The key must be non-empty, the model must have children, and those children must be in the
    // map; each failure is an unchecked exception rather than KeyNotFoundException.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(key), NULL_KEY);
    Preconditions.checkState(hasChildren(), HAS_NO_CHILDREN, key);
    Preconditions.checkState(childrenAccessibleByKey(), CHILDREN_NOT_IN_MAP, key);

    // A key mapped to null is treated the same as an absent key.
    T child = getChildrenMap().get(key);
    if (child == null) {
      throw new KeyNotFoundException(String.format(NO_CHILD_EXISTS_FOR_KEY, key));
    }
    return child;
  }

  /**
   * Get the child associated with the given index
   * 
   * @param oneBasedIndex
   *          the one-based index of the child node
   * @return the child node at the index
   */
  @Override
  public T getChildByOneBasedIndex(int oneBasedIndex) {
    // Integer.MIN_VALUE is rejected with the "must not be null" message; 0 and other negatives
    // then fail the 1-based range check. An index past the end surfaces as
    // IndexOutOfBoundsException from the list.
    Preconditions.checkArgument(oneBasedIndex != Integer.MIN_VALUE, NULL_INDEX);
    Preconditions.checkArgument(oneBasedIndex >= 1, INVALID_INDEX, oneBasedIndex);
    Preconditions.checkState(hasChildren(), HAS_NO_CHILDREN, oneBasedIndex);
    Preconditions.checkState(childrenAccessibleByIndex(), CHILDREN_NOT_IN_LIST, oneBasedIndex);

    // The child is accessed by the 1-based index, but the list is 0-based.
    return getChildren().get(oneBasedIndex - 1);
  }

  @Override
  public boolean hasChildWithKey(String key) {
    // Returns false rather than throwing when children are list-based, and a key mapped to null
    // counts as absent.
    if (!childrenAccessibleByKey()) {
      return false;
    }
    return getChildrenMap().get(key) != null;
  }

  @Override
  public boolean equivalentTo(ParseModel<?> obj) {
    // Only other BaseParseModel instances can match; any other ParseModel implementation is never
    // equivalent, even with identical properties.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof BaseParseModel)) {
      return false;
    }
    BaseParseModel other = (BaseParseModel) obj;

    // The checks short-circuit in this order, so cheap property comparisons run before the
    // recursive walks over both child collections.
    return primitivesEqualTo(other) && objectsEqualTo(other) && childrenMapEqualTo(other.getChildrenMap()) && childrenListEqualTo(other.getChildrenList());
  }

  private boolean primitivesEqualTo(BaseParseModel other) {
    // These properties are compared with ==, so they must match by identity or primitive value.
    return this.getDomain() == other.getDomain()
        && this.getElementType() == other.getElementType()
        && this.getType() == other.getType()
        && this.getUnlimitedParameterPosition() == other.getUnlimitedParameterPosition()
        && this.isGenerated() == other.isGenerated()
        && this.isUnlimitedParam() == other.isUnlimitedParam();
  }

  @SuppressWarnings("all")
  private boolean objectsEqualTo(BaseParseModel other) {
    // The path is an array, so it needs Arrays.equals for an element-by-element comparison.
    return
    Objects.equals(this.getElementIndex(), other.getElementIndex())
        && Objects.equals(this.getSubtypes(), other.getSubtypes())
        && Objects.equals(this.getName(), other.getName())
        && Objects.equals(this.getValue(), other.getValue())
        && Objects.equals(this.getDetails(), other.getDetails())
        && Objects.equals(this.getElementName(), other.getElementName())
        && Arrays.equals(this.getPath(), other.getPath())
        && Objects.equals(this.getTokens(), other.getTokens());
  }

  private boolean childrenListEqualTo(List<ParseModel<?>> otherChildrenList) {
    List<T> childrenList = getChildrenList();
    
    // Two null lists match; a null list never matches a non-null one, even an empty one.
    if (childrenList == null) {
      return otherChildrenList == null;
    }
    if (otherChildrenList == null) {
      return false;
    }
    // Children are compared pairwise by position, so the same children in a different order are
    // not equivalent.
    if (childrenList.size() != otherChildrenList.size()) {
      return false;
    }

    for (int i = 0; i < childrenList.size(); i++) {
      T child = childrenList.get(i);
      ParseModel<?> otherChild = otherChildrenList.get(i);

      if (!ParseModel.equivalentTo(child, otherChild)) {
        return false;
      }
    }
    return true;
  }

  private boolean childrenMapEqualTo(Map<String, ParseModel<?>> otherChildrenMap) {
    Map<String, T> childrenMap = getChildrenMap();

    if (childrenMap == null) {
      return otherChildrenMap == null;
    }
    if (otherChildrenMap == null) {
      return false;
    }
    Set<String> keySet = childrenMap.keySet();
    // Key sets must be identical, but order does not matter; each child is then compared with the
    // child under the same key.
    if (!Objects.equals(keySet, otherChildrenMap.keySet())) {
      return false;
    }

    for (String key: keySet) {
      T child = childrenMap.get(key);
      ParseModel<?> otherChild = otherChildrenMap.get(key);

      if (!ParseModel.equivalentTo(child, otherChild)) {
        return false;
      }
    }
    return true;
  }

  @Override
  @SuppressWarnings("all")
  public String toString() {
    // Null child collections print as "<null>" so they can be told apart from empty ones in the
    // output.
    return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE) //
        .append("type", getType())
        .append("subtypes", getSubtypes())
        .append("name", getName())
        .append("elementType", getElementType())
        .append("value", getValue())
        .append("path", Arrays.toString(getPath()))
        .append("isGenerated", isGenerated())
        .append("details", getDetails())
        .append("elementIndex", getElementIndex())
        .append("elementName", getElementName())
        .append("childrenAsMap", getChildrenMap() != null ? getChildrenMap() : "<null>")
        .append("childrenAsList", getChildrenList() != null ? getChildrenList() : "<null>")
        .append("unlimited", getUnlimitedParameterPosition())
        .append("isUnlimitedParam", isUnlimitedParam())
        .append("domain", getDomain())
        .append("tokens", getTokens())
        .toString();
  }
}
