package com.torneno.exprdesigner;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * The mutable, in-memory parse model: hydrators and the converter from a ParseModel record build
 * it through its Builder, and the update strategies edit it in place. Its token lists are live.
 * Equality is identity; use equivalentTo to compare structure.
 */
public class EagerParseModel extends BaseParseModel<EagerParseModel> {
  private ParseModelNodeType type;
  private List<ParseModelNodeSubtype> subtypes = new ArrayList<>();
  private String name;
  private String value;
  private ParseModelElementType elementType;
  private String elementName;
  private Integer elementIndex;
  private Object[] path = new Object[0];
  private List<EagerParseModel> childrenList;
  private Map<String, EagerParseModel> childrenMap;
  private Value<?> details;
  private UnlimitedParameterPosition unlimitedParameterPosition;
  private boolean isUnlimitedParam;
  private boolean isGenerated;
  private Domain domain = Domain.DEFAULT;
  private List<List<String>> tokens = new ArrayList<>();

  private EagerParseModel(ParseModelNodeType type) {
    this.type = type;
    if (childrenAreInList(type)) {
      childrenList = new ArrayList<>();
    } else if (type == ParseModelNodeType.KEYWORDED) {
      childrenMap = new ParseModelChildrenMap<>();
    }
  }

  /**
   * A copy with its own containers; a deep copy also copies the children and token lists.
   */
  private EagerParseModel(EagerParseModel other, boolean deep) {
    type = other.type;
    subtypes = new ArrayList<>(other.subtypes);
    name = other.name;
    value = other.value;
    elementType = other.elementType;
    elementName = other.elementName;
    elementIndex = other.elementIndex;
    path = other.path.clone();
    details = other.details;
    unlimitedParameterPosition = other.unlimitedParameterPosition;
    isUnlimitedParam = other.isUnlimitedParam;
    isGenerated = other.isGenerated;
    domain = other.domain;
    for (List<String> tokenList : other.tokens) {
      tokens.add(deep ? new ArrayList<>(tokenList) : tokenList);
    }
    if (other.childrenList != null) {
      childrenList = new ArrayList<>();
      for (EagerParseModel child : other.childrenList) {
        childrenList.add(deep ? child.copy() : child);
      }
    }
    if (other.childrenMap != null) {
      childrenMap = new ParseModelChildrenMap<>();
      for (Map.Entry<String, EagerParseModel> child : other.childrenMap.entrySet()) {
        childrenMap.put(child.getKey(), deep ? child.getValue().copy() : child.getValue());
      }
    }
  }

  /**
   * Positional nodes keep their children in a list; keyworded ones in a map, leaves have none.
   */
  public static boolean childrenAreInList(ParseModelNodeType type) {
    return type == ParseModelNodeType.POSITIONAL;
  }

  @Override
  public EagerParseModel copy() {
    return new EagerParseModel(this, true);
  }

  @Override
  public EagerParseModel copy(ParseModelNodeSubtype... subtypes) {
    EagerParseModel copy = copy();
    copy.setSubtypes(subtypes);
    return copy;
  }

  @Override
  public ParseModelNodeType getType() {
    return type;
  }

  @Override
  public List<ParseModelNodeSubtype> getSubtypes() {
    return subtypes;
  }

  public void setSubtypes(ParseModelNodeSubtype... subtypes) {
    setSubtypes(Arrays.asList(subtypes));
  }

  public void setSubtypes(List<ParseModelNodeSubtype> subtypes) {
    this.subtypes = new ArrayList<>(subtypes);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ParseModelElementType getElementType() {
    return elementType;
  }

  public void setElementType(ParseModelElementType elementType) {
    this.elementType = elementType;
  }

  /**
   * A list item under a list; an input under a keyworded call or a function; otherwise unchanged.
   */
  public void setElementTypeByParent(EagerParseModel parent) {
    if (parent.isList()) {
      elementType = ParseModelElementType.LIST_ITEM;
    } else if (parent.isKeyworded() || parent.isFunction()) {
      elementType = ParseModelElementType.RULE_INPUT;
    }
  }

  @Override
  public Integer getElementIndex() {
    return elementIndex;
  }

  public void setElementIndex(Integer elementIndex) {
    this.elementIndex = elementIndex;
  }

  @Override
  public String getElementName() {
    return elementName;
  }

  public void setElementName(String elementName) {
    this.elementName = elementName;
  }

  @Override
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public Object[] getPath() {
    return path.clone();
  }

  /**
   * Puts prefix before the path of this node and of every node below it.
   */
  public void prependParseModelPath(Object[] prefix) {
    path = ArrayUtils.addAll(prefix, path);
    for (EagerParseModel child : getChildren()) {
      child.prependParseModelPath(prefix);
    }
  }

  /**
   * Sets this node's path, and rebases the paths below it from the old path to the new one.
   */
  public void updatePath(Object[] newPath) {
    rebasePath(path.length, newPath);
  }

  private void rebasePath(int oldPrefixLength, Object[] newPrefix) {
    path = ArrayUtils.addAll(newPrefix, Arrays.copyOfRange(path, oldPrefixLength, path.length));
    for (EagerParseModel child : getChildren()) {
      child.rebasePath(oldPrefixLength, newPrefix);
    }
  }

  /**
   * Adds delta to the path entry at depth of this node and of every node below it.
   */
  private void shiftPath(int depth, int delta) {
    path[depth] = (Integer) path[depth] + delta;
    for (EagerParseModel child : getChildren()) {
      child.shiftPath(depth, delta);
    }
  }

  @Override
  public List<EagerParseModel> getChildren() {
    if (childrenList != null) {
      return new ArrayList<>(childrenList);
    } else if (childrenMap != null) {
      return new ArrayList<>(childrenMap.values());
    }
    return new ArrayList<>();
  }

  @Override
  protected List<EagerParseModel> getChildrenList() {
    return childrenList != null ? childrenList : new ArrayList<>();
  }

  @Override
  protected Map<String, EagerParseModel> getChildrenMap() {
    return childrenMap;
  }

  @Override
  public boolean childrenAccessibleByIndex() {
    return childrenList != null;
  }

  @Override
  public boolean childrenAccessibleByKey() {
    return childrenMap != null;
  }

  /**
   * The node at the path below this one: an Integer picks a one-based list child, a String a
   * keyed child. Null when the path leads nowhere.
   */
  public EagerParseModel getSubParseModel(Object[] relativePath) {
    EagerParseModel node = this;
    for (Object key : relativePath) {
      if (key instanceof Integer && node.childrenList != null) {
        int index = (Integer) key;
        node = index >= 1 && index <= node.childrenList.size() ? node.childrenList.get(index - 1) : null;
      } else if (key instanceof String && node.childrenMap != null) {
        node = node.childrenMap.get(key);
      } else {
        node = null;
      }
      if (node == null) {
        return null;
      }
    }
    return node;
  }

  /**
   * Inserts child at the slot the last entry of fullPath names; for an index, the children after
   * it move down one place, and a list item takes the index as its element index. The child's own
   * path is left as it is.
   */
  public void insertChild(EagerParseModel child, Object[] fullPath) {
    Object key = fullPath[fullPath.length - 1];
    if (key instanceof String) {
      childrenMap.put((String) key, child);
      return;
    }
    int index = (Integer) key - 1;
    childrenList.add(index, child);
    if (isList()) {
      child.elementIndex = index + 1;
    }
    renumberFrom(index + 1, fullPath.length - 1, 1);
  }

  /**
   * Puts child in the slot the last entry of fullPath names, in place of what is there.
   */
  public void replaceChild(EagerParseModel child, Object[] fullPath) {
    Object key = fullPath[fullPath.length - 1];
    if (key instanceof String) {
      childrenMap.put((String) key, child);
    } else {
      childrenList.set((Integer) key - 1, child);
    }
  }

  /**
   * Removes the list child at the last entry of fullPath; the children after it move up one place.
   */
  public void removeChildFromList(Object[] fullPath) {
    int index = (Integer) fullPath[fullPath.length - 1] - 1;
    childrenList.remove(index);
    renumberFrom(index, fullPath.length - 1, -1);
  }

  /**
   * Removes one value of an unlimited parameter, as removeChildFromList does.
   */
  public void removeUnlimitedParameterValue(Object[] fullPath) {
    removeChildFromList(fullPath);
  }

  /**
   * Deletes the parameter value at fullPath by moving each following value one slot to the left,
   * where it takes that slot's element name, index, path and unlimited flag, and a literal the
   * slot's subtype. The vacated last slot goes, or, when no other child holds its element name,
   * gets a generated placeholder, as a parse gives it.
   */
  public void moveParametersLeftFromPath(Object[] fullPath) {
    int index = (Integer) fullPath[fullPath.length - 1] - 1;
    EagerParseModel last = childrenList.get(childrenList.size() - 1);
    EagerParseModel placeholder = null;
    if (isOnlyChildWithGivenElementName(last)) {
      placeholder = new ArtificialParseModelGenerator(ExpressionDocumentationReader.getExpressionDocumentationReader())
          .createNullRuleInputBuilder(name, last.getElementName(), subtypes.get(0), domain, last.getPath(),
              new ParseModelDetailsVisitor[0]).build();
      placeholder.setIsUnlimitedParam(last.isUnlimitedParam());
    }
    for (int i = childrenList.size() - 1; i > index; i--) {
      EagerParseModel moved = childrenList.get(i);
      EagerParseModel slot = childrenList.get(i - 1);
      moved.setElementName(slot.getElementName());
      moved.setElementIndex(slot.getElementIndex());
      moved.updatePath(slot.getPath());
      moved.setIsUnlimitedParam(slot.isUnlimitedParam());
      if (moved.isLiteral()) {
        moved.setSubtypes(ParseModelUtils.getLiteralSubtype(this, moved, moved.getElementName()));
      }
    }
    childrenList.remove(index);
    if (placeholder != null) {
      childrenList.add(placeholder);
    }
  }

  private void renumberFrom(int fromIndex, int depth, int delta) {
    for (int i = fromIndex; i < childrenList.size(); i++) {
      EagerParseModel child = childrenList.get(i);
      child.shiftPath(depth, delta);
      if (child.isIndexedElement()) {
        child.elementIndex += delta;
      }
    }
  }

  /**
   * True when no other child has the same element name, ignoring case.
   */
  public boolean isOnlyChildWithGivenElementName(EagerParseModel child) {
    for (EagerParseModel other : getChildren()) {
      if (other != child && (other.elementName == null ? child.elementName == null
          : other.elementName.equalsIgnoreCase(child.elementName))) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when child is the last of the children that are not generated.
   */
  public boolean isLastChild(EagerParseModel child) {
    List<EagerParseModel> children = getNonGeneratedChildren();
    return !children.isEmpty() && children.get(children.size() - 1) == child;
  }

  /**
   * True when child is the last of the children that are unlimited parameter values.
   */
  public boolean isLastUnlimitedParameter(EagerParseModel child) {
    EagerParseModel last = null;
    for (EagerParseModel other : getChildren()) {
      if (other.isUnlimitedParam()) {
        last = other;
      }
    }
    return last == child;
  }

  @Override
  public boolean isGenerated() {
    return isGenerated;
  }

  public void setIsGenerated(boolean isGenerated) {
    this.isGenerated = isGenerated;
  }

  @Override
  public Value<?> getDetails() {
    return details;
  }

  public void setDetails(Value<?> details) {
    this.details = details;
  }

  @Override
  public UnlimitedParameterPosition getUnlimitedParameterPosition() {
    return unlimitedParameterPosition;
  }

  @Override
  public boolean isUnlimitedParam() {
    return isUnlimitedParam;
  }

  public void setIsUnlimitedParam(boolean isUnlimitedParam) {
    this.isUnlimitedParam = isUnlimitedParam;
  }

  @Override
  public Domain getDomain() {
    return domain;
  }

  @Override
  public List<List<String>> getTokens() {
    return tokens;
  }

  public void clearTokens() {
    tokens.clear();
  }

  /**
   * The list type of the first subtype; its typeOf() is the element type.
   */
  public Type<?> getTypedListElementSubtype() {
    return subtypes.get(0).getCorrespondingType();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <F extends FieldAddressable> Value<F> toValue() {
    return (Value<F>) (Value) ParseModelConverter.createRecordConverter(this).toValue();
  }

  /**
   * Builds an EagerParseModel. build() may be called more than once: each call gives a new model
   * holding what has been set so far.
   */
  public static class Builder implements ParseModelBuilder<EagerParseModel> {
    private final EagerParseModel model;

    private Builder(EagerParseModel model) {
      this.model = model;
    }

    public static Builder create(ParseModelNodeType type, ParseModelNodeSubtype... subtypes) {
      Builder builder = new Builder(new EagerParseModel(type));
      return builder.setSubtypes(subtypes);
    }

    public static Builder fromExisting(EagerParseModel model) {
      return new Builder(new EagerParseModel(model, false));
    }

    public Builder setValue(String value) {
      model.setValue(value);
      return this;
    }

    /**
     * Adds one token list, copied so that it can be changed later.
     */
    public Builder addTokens(List<String> tokens) {
      model.tokens.add(new ArrayList<>(tokens));
      return this;
    }

    public Builder setPath(Object[] path) {
      model.path = path.clone();
      return this;
    }

    public Builder setName(String name) {
      model.name = name;
      return this;
    }

    public Builder setDomain(Domain domain) {
      model.domain = domain == null ? Domain.DEFAULT : domain;
      return this;
    }

    public Builder setUnlimitedType(UnlimitedParameterPosition unlimitedParameterPosition) {
      model.unlimitedParameterPosition = unlimitedParameterPosition;
      return this;
    }

    public Builder setSubtypes(ParseModelNodeSubtype... subtypes) {
      model.setSubtypes(subtypes);
      return this;
    }

    public Builder setDetails(Value<?> details) {
      model.details = details;
      return this;
    }

    public Builder setElementType(ParseModelElementType elementType) {
      model.elementType = elementType;
      return this;
    }

    public Builder setElementName(String elementName) {
      model.elementName = elementName;
      return this;
    }

    public Builder setElementIndex(Integer elementIndex) {
      model.elementIndex = elementIndex;
      return this;
    }

    public Builder markAsGenerated() {
      model.isGenerated = true;
      return this;
    }

    public Builder markAsUnlimitedParam() {
      model.isUnlimitedParam = true;
      return this;
    }

    @Override
    public Builder addChild(EagerParseModel child) {
      model.childrenList.add(child);
      return this;
    }

    @Override
    public Builder addChild(String key, EagerParseModel child) {
      model.childrenMap.put(key, child);
      return this;
    }

    public Builder setChildren(List<EagerParseModel> children) {
      model.childrenMap = null;
      model.childrenList = new ArrayList<>(children);
      return this;
    }

    public Builder setChildren(Map<String, EagerParseModel> children) {
      model.childrenList = null;
      model.childrenMap = new ParseModelChildrenMap<>();
      model.childrenMap.putAll(children);
      return this;
    }

    @Override
    public EagerParseModel build() {
      return new EagerParseModel(model, false);
    }
  }
}
