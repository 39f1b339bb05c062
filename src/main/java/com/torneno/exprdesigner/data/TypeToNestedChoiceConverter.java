/*
 * Builds a tree of NestedChoice nodes from a variable's type, with one node for each reachable
 * field, and marks as selectable the nodes whose type the VariablePickerTypeFilter accepts.
 * variableToNestedChoice wraps the name and type id in a root IndexPath. variableToNestedChoices
 * then looks up a cached tree keyed on the last type id and the filter's accepted types, and
 * builds and caches one on a miss. buildNestedChoice recurses through instance properties and
 * prunes nodes that are neither selectable nor have any selectable descendant.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.Optional;

public class TypeToNestedChoiceConverter {

  private final ExtendedDataTypeProvider datatypeProvider;
  private final VariablePickerTypeFilter typeFilter;

  public TypeToNestedChoiceConverter(ExtendedDataTypeProvider datatypeProvider, VariablePickerTypeFilter typeFilter) {
    this.datatypeProvider = datatypeProvider;
    this.typeFilter = typeFilter;
  }

  /**
   * The root path holds only inputName and typeId. includeRootName picks whether the result is the
   * single root node or only the root's children.
   */
  public Optional<NestedChoiceCollection> variableToNestedChoice(Long typeId, String inputName,
    boolean includeRootName) {
    return variableToNestedChoices(IndexPath.createIndex(inputName, typeId), includeRootName);
  }

  @VisibleForTesting
  Optional<NestedChoiceCollection> variableToNestedChoices(final IndexPath indices, boolean includeRootName) {
    Long lastIndexTypeId = indices.getLastIndexTypeId();

    NestedChoice nestedChoice = null;
    // NestedChoiceCache.getCache() is shared, so a tree built for one variable is reused by later
    // calls with the same type id and accepted types. A miss returns null and triggers the build
    // below.
    PartiallyPopulatedNestedChoice partiallyPopulated = NestedChoiceCache.getCache().get(
      lastIndexTypeId,
      typeFilter.acceptedTypes());

    // Set only when nestedChoice already holds the fresh tree with this variable's own label and
    // ids, so the populate step below can be skipped.
    boolean newlyGenerated = false;
    if (partiallyPopulated == null) {
      Optional<NestedChoice> optional = buildNestedChoice(indices);
      // An empty build means no node in the tree is selectable. Nothing is cached in that case, so
      // a later call with the same key builds again, and this call returns Optional.empty().
      if (optional.isPresent()) {
        nestedChoice = optional.get();
        partiallyPopulated = new PartiallyPopulatedNestedChoice(nestedChoice.toTypedValue());
        newlyGenerated = true;
        NestedChoiceCache.getCache().put(lastIndexTypeId, typeFilter.acceptedTypes(), partiallyPopulated);
      }
    }

    NestedChoiceCollection collection = null;
    if (partiallyPopulated != null) {
      if (!includeRootName) {
        // The children are read from the cached or fresh partiallyPopulated tree, so this branch
        // works the same on a hit or a miss.
        nestedChoice = partiallyPopulated.removeRootFromChildIds(datatypeProvider);
        collection = new NestedChoiceCollection(nestedChoice.getNestedChoices());
      } else {
        if (!newlyGenerated) {
          // a cached tree needs its ids and root label filled in for this variable
          nestedChoice = partiallyPopulated.populateIds(
            indices.getLastIndexName(),
            datatypeProvider);
          nestedChoice.setLabel(toStringTv(indices.getLastIndexName()));
        }
        if (nestedChoice != null) {
          collection = new NestedChoiceCollection(nestedChoice);
        }
      }
    }

    return Optional.ofNullable(collection);
  }

  /**
   * Each node's id is the full path string and its label is the last path segment. Children are
   * built depth first by recursing on sub-paths.
   */
  private Optional<NestedChoice> buildNestedChoice(IndexPath indices) {
    Type type = Type.getType(indices.getLastIndexTypeId());

    NestedChoice nestedChoice = new NestedChoice(datatypeProvider);
    nestedChoice.setLabel(toStringTv(indices.getLastIndexName()));
    nestedChoice.setId(toStringTv(indices.toString()));
    nestedChoice.setSelectable(isSelectable(indices));
    nestedChoice.setNestedChoices(Lists.newArrayList());

    // Invalid paths, variants, union types and circular references become leaves. A leaf survives
    // only if the filter accepts it.
    if (!shouldDescendIntoFields(indices)) {
      if (!nestedChoice.isSelectable()) {
        return Optional.empty();
      }
      return Optional.of(nestedChoice);
    }

    // For a list type, the element type's fields are walked. A list of records therefore gets the
    // record's fields as children.
    if (type.isListType()) {
      type = type.typeOf();
    }

    for (Type.PropertyDescriptor field : type.getInstanceProperties()) {
      Long fieldTypeId = field.getType().getTypeId();
      IndexPath fieldIndex = indices.createSubIndex(field.getName(), fieldTypeId);
      Optional<NestedChoice> child = buildNestedChoice(fieldIndex);
      child.ifPresent(choice -> nestedChoice.getNestedChoices().add(choice));
    }

    // Example: a record whose type the filter rejects, and whose fields are all rejected, returns
    // empty, so its parent drops it.
    if (!nestedChoice.isSelectable() && nestedChoice.getNestedChoices().size() == 0) {
      return Optional.empty();
    }

    return Optional.of(nestedChoice);
  }

  /**
   * Determines whether or not fields should be descended into while generating a nested choice
   */
  private boolean shouldDescendIntoFields(IndexPath indices) {
    // The circular-reference check stops the recursion in buildNestedChoice from looping forever
    // on a type that contains itself.
    return indices.isValidIndex() &&
      !indices.isLastIndexVariant() &&
      !indices.isLastIndexUnionType() &&
      !indices.hasCircularReference();
  }

  private static TypedValue toStringTv(String value) {
    return new TypedValue(AppianTypeLong.STRING, value);
  }

  private boolean isSelectable(IndexPath indices) {
    // hasListInPath is passed so that a filter can reject a field reached through a list even when
    // the field's own type matches.
    return indices.isValidIndex() && typeFilter.accepts(indices.getLastIndexTypeId(), indices.hasListInPath());
  }
}
