/*
 * Builds one callable reader for the parent and keeps the variable collections to judge each leaf
 * against. A leaf is first settled by its parameter kind and by its generated, empty-list, null
 * and index-type state. Only when that is undecided is its variable looked up by domain and name
 * across the collections. For an indexed variable, its dot keys are then checked against the
 * variable's type. The parent check is computed on first use and reused for later leaves.
 */
package com.torneno.exprdesigner.presentation;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.data.TypeSelectionValidator;
import com.google.common.annotations.VisibleForTesting;

/**
 * Decides whether a Parse Model node under a component system rule is a value or saveinto
 * parameter that takes part in a hierarchy selection of a known variable.
 */
public class HierarchySelectionTrigger {
  private final VariableCollection[] variableCollections;
  private final CallableParseModelFieldAddressableReader parentReader;
  /**
   * Null until first computed, then fixed for this instance, because the parent reader never
   * changes.
   */
  private Boolean isValidParentForSelection;

  @VisibleForTesting
  HierarchySelectionTrigger(
      VariableCollection[] variables, CallableParseModelFieldAddressableReader parent) {
    variableCollections = variables;
    parentReader = parent;
  }

  public static HierarchySelectionTrigger create(
      Value<Dictionary> variables, Value<? extends FieldAddressable> parent) {
    return new HierarchySelectionTrigger(
        VariableCollection.generateVariableCollections(variables),
        CallableParseModelFieldAddressableReader.create(parent.getValue()));
  }

  public static HierarchySelectionTrigger create(
      VariableCollection[] variables, Value<? extends FieldAddressable> parent) {
    return new HierarchySelectionTrigger(
        variables, CallableParseModelFieldAddressableReader.create(parent.getValue()));
  }

  public boolean isTriggeredBy(Value<? extends FieldAddressable> node) {
    return isTriggeredBy(LeafParseModelFieldAddressableReader.create(node.getValue()));
  }

  /**
   * @param nodeReader A reader for this Parse Model leaf.
   * @return Whether this leaf is a value or saveinto parameter of a valid parent that selects a
   *     known variable, or a valid type selection within it.
   */
  @VisibleForTesting
  boolean isTriggeredBy(LeafParseModelFieldAddressableReader nodeReader) {
    if (!isValidParentForSelection()) {
      return false;
    }

    // A non-null answer settles the result without consulting the variables.
    Boolean isValidLeafForSelection = isValidLeafForSelection(nodeReader);
    if (isValidLeafForSelection != null) {
      return isValidLeafForSelection;
    }

    boolean isNotAnIndexedVariable = !nodeReader.isIndexed();

    // Collections are scanned in order, and the first collection in the leaf's domain that
    // contains the name decides the result.
    for (VariableCollection variables : variableCollections) {
      if (nodeReader.isValidVariable() && variables.getDomain().equals(nodeReader.getDomain())) {
        String variableName = nodeReader.getName();
        if (variables.contains(variableName)) {
          // An unindexed variable always qualifies. An indexed one must have dot keys that form a
          // valid selection on the variable's type.
          return isNotAnIndexedVariable
              || isValidTypeSelection(variables.getVariable(variableName).getType(), nodeReader);
        }
      }
    }

    return false;
  }

  // Returns null when the decision depends on the variables.
  private Boolean isValidLeafForSelection(LeafParseModelFieldAddressableReader leaf) {
    if (!leaf.isValidLeafNode()) {
      return Boolean.FALSE;
    }

    boolean isSaveInto = leaf.isSaveIntoParameter();
    if (!isSaveInto && !leaf.isValueParameter()) {
      return Boolean.FALSE;
    }

    // Generated leaves qualify at once. Saveinto leaves also qualify, without any index, when they
    // are an empty list or a null literal.
    if (leaf.isGenerated()) {
      return Boolean.TRUE;
    } else if (isSaveInto && (leaf.isEmptyList() || leaf.isNullType())) {
      return Boolean.TRUE;
    } else if (!leaf.indexTypeEquals("DOT")) {
      return Boolean.FALSE;
    } else {
      return null;
    }
  }

  private boolean isValidParentForSelection() {
    if (isValidParentForSelection == null) {
      // All four checks are on the parent reader, and the invalid reader stops at the first.
      isValidParentForSelection =
          parentReader.isValidCallableNode()
              && parentReader.isComponentSystemRule()
              && (parentReader.hasDisplayValueParameter()
                  || parentReader.hasValueSaveIntoParameters());
    }
    return isValidParentForSelection;
  }

  private boolean isValidTypeSelection(
      Type variableType, LeafParseModelFieldAddressableReader nodeReader) {
    TypeSelectionValidator validator = TypeSelectionValidator.create(variableType);
    // The dot keys of the leaf expression are passed to the validator for the variable's type, in
    // the order they appear.
    String[] indices = nodeReader.getIndices();
    return validator.isValidSelection(indices);
  }
}
