package com.torneno.exprdesigner.data;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple wrapper representing a NestedChoice object missing ids, to be used as a cache value
 */
public class PartiallyPopulatedNestedChoice {

  private final TypedValue sourceTv;

  public PartiallyPopulatedNestedChoice(TypedValue sourceTv) {
    this.sourceTv = sourceTv;
  }

  /**
   * Returns a new copy of this NestedChoice
   */
  public NestedChoice getSourceNestedChoice(ExtendedDataTypeProvider datatypeProvider) {
    // Constructs a new NestedChoice object on every call, so callers that set ids or children
    // change only their own result.
    return new NestedChoice(this.sourceTv, datatypeProvider);
  }

  /**
   * Copies the source NestedChoice tree while giving every choice an id built from the passed in id and the path of labels
   * leading to that choice.
   *
   * @param id
   *          String value used as the root of every id within the tree
   * @param datatypeProvider
   *          ExtendedDataTypeProvider to construct the NestedChoice
   * @return The copied NestedChoice
   */
  public NestedChoice populateIds(String id, ExtendedDataTypeProvider datatypeProvider) {
    NestedChoice source = getSourceNestedChoice(datatypeProvider);
    // The root's id is the IndexPath expression of id. Each descendant's id adds its labels joined
    // by DOT.
    return doPopulateId(source, IndexPath.createIndex(id, AppianTypeLong.STRING), datatypeProvider);
  }

  /**
   * Recreates the children of the source NestedChoice tree with new ids based on their path from each child. The ids of the root's children are their
   * labels, without any path of the root.
   *
   * @param datatypeProvider
   *          datatypeProvider used to refresh ids and construct new objects.
   * @return The new NestedChoice object with refreshed ids
   */
  public NestedChoice removeRootFromChildIds(ExtendedDataTypeProvider datatypeProvider) {
    NestedChoice rootChoice = getSourceNestedChoice(datatypeProvider);
    List<NestedChoice> children = rootChoice.getNestedChoices();
    List<NestedChoice> updatedChildren = Lists.newArrayListWithCapacity(children.size());
    for (NestedChoice child : children) {
      // Unlike deeper levels, a root child's path node uses the child's own instance type, not
      // STRING.
      IndexPath childIndex = IndexPath.createIndex(child.getLabel().toString(), child.toTypedValue().getInstanceType());
      NestedChoice updatedChild = doPopulateId(child, childIndex, datatypeProvider);
      updatedChildren.add(updatedChild);
    }
    rootChoice.setNestedChoices(updatedChildren);
    return rootChoice;
  }

  private NestedChoice doPopulateId(NestedChoice nestedChoice, IndexPath currentPath, ExtendedDataTypeProvider datatypeProvider) {
    NestedChoice populatedNestedChoice = makeCopyWithoutNestedChoices(nestedChoice, datatypeProvider);
    // The id is the IndexPath expression text, so it is shaped by the same name formatting as
    // expressions.
    populatedNestedChoice.setId(new TypedValue(AppianTypeLong.STRING, currentPath.toString()));

    ArrayList<NestedChoice> populatedChildren = Lists.newArrayListWithCapacity(nestedChoice.getNestedChoices().size());
    for (NestedChoice child : nestedChoice.getNestedChoices()) {
      IndexPath pathToChild = currentPath.createSubIndex(String.valueOf(child.getLabel()), AppianTypeLong.STRING);
      NestedChoice populatedChild = doPopulateId(child, pathToChild, datatypeProvider);
      populatedChildren.add(populatedChild);
    }
    populatedNestedChoice.setNestedChoices(populatedChildren);

    return populatedNestedChoice;
  }

  private NestedChoice makeCopyWithoutNestedChoices(NestedChoice original, ExtendedDataTypeProvider datatypeProvider) {
    // Only the label and the selectable flag carry over. Any other field of the original is not
    // copied.
    NestedChoice copy = new NestedChoice(datatypeProvider);
    copy.setLabel(new TypedValue(AppianTypeLong.STRING, original.getLabel()));
    copy.setSelectable(original.isSelectable());
    return copy;
  }
}
