package com.torneno.exprdesigner.data;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * This class represents a collection of nested choice objects
 * and exposes methods relevant for this collection, such
 * as converting to a list type value
 */
public class NestedChoiceCollection {

  /**
   * Looked up once and shared by all instances.
   */
  private static Long nestedChoiceListTypeId;
  /**
   * Insertion order is kept, and toValue() emits the choices in that order.
   */
  private List<NestedChoice> choices = Lists.newLinkedList();

  /**
   * Default constructor
   *
   * Creates an empty nestedChoiceCollection
   */
  public NestedChoiceCollection() {

  }

  /**
   * Constructor where a single nested choice can be set
   * when instantiating this collection
   */
  public NestedChoiceCollection(NestedChoice choice) {
    this();
    // Throws NullPointerException for null rather than storing it. The same applies to the list
    // below, but not to its elements.
    Objects.requireNonNull(choice);
    this.choices.add(choice);
  }

  /**
   * Constructor where a list of nested choices can be set
   * when instantiating this collection
   */
  public NestedChoiceCollection(List<NestedChoice> choices) {
    this();
    Objects.requireNonNull(choices);
    this.choices.addAll(choices);
  }

  /**
   * Adds the choices from a collection of nested choices
   * to this collection
   */
  public void addAllFromCollection(NestedChoiceCollection choiceCollection) {
    // Copies the other collection's current elements. Later changes to that collection are not
    // reflected here.
    this.choices.addAll(choiceCollection.choices);
  }
  
  /**
   * Returns a list representation of this collection
   */
  @VisibleForTesting
  List<NestedChoice> toList() {
    // Returns the live backing list; changes to it alter this collection.
    return this.choices;
  }

  /**
   * Returns a cdt value representing an array of
   * nested choice cdt values
   */
  public Value toValue() {
    // Wraps the choice values as a single value typed as a list of NestedChoice.
    return API.typedValueToValue(new TypedValue(getNestedChoiceListTypeId(), getChoiceValues()));
  }

  private Object[] getChoiceValues() {
    Object[] choiceValues = new Object[choices.size()];
    for (int i = 0; i < choiceValues.length; i++) {
      choiceValues[i] = choices.get(i).value();
    }
    return choiceValues;
  }

  private static Long getNestedChoiceListTypeId() {
    if (nestedChoiceListTypeId == null) {
      nestedChoiceListTypeId = Type.getType(NestedChoice.QNAME)
          .listOf()
          .getTypeId();
    }
    return nestedChoiceListTypeId;
  }

  @Override
  public int hashCode() {
    return com.google.common.base.Objects.hashCode(choices);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    NestedChoiceCollection other = (NestedChoiceCollection) obj;
    return com.google.common.base.Objects.equal(this.choices, other.choices);
  }

  @Override
  public String toString() {
    return com.google.common.base.Objects.toStringHelper(this)
        .add("choices", choices.toString())
        .toString();
  }
}
