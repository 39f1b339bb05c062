package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * One auto-suggestion offered to the expression editor: the text to insert. A list of suggestions
 * is a value of the list type of this type, whose payload is an array of these objects.
 */
public class ExpressionSuggestion {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ExpressionSuggestion.class.getSimpleName());

  private final String name;

  public ExpressionSuggestion(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
