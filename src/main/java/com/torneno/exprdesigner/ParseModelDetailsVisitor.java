package com.torneno.exprdesigner;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;

/**
 * Visitor used to modify a {@link ParseModel}'s {@link EagerParseModel#getDetails() details}
 */
@FunctionalInterface
public interface ParseModelDetailsVisitor {

  /**
   * Applies this visitor to the details of the given node.
   * @param node The node whose details are updated; ignored if null
   */
  default void updateDetails(EagerParseModel node) {
    if (node != null ) {
      Value<?> detailsValue = node.getDetails();
      // Null details start from an empty dictionary. Otherwise the existing details dictionary is
      // passed to visit.
      FluentDictionary details = (detailsValue == null ? FluentDictionary.create() : FluentDictionary.fromExistingDictionary(detailsValue));
      // Whatever visit returns replaces the node's details entirely.
      node.setDetails(visit(details.toValue()));
    }
  }

  /**
   * Performs implementation aware modifications to the details dictionary of a particular ParseModelDetailsVisitor
   * @param details Details dictionary
   */
  Value<Dictionary> visit(Value<Dictionary> details);
}
