package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * One auto-suggestion offered to the expression editor: the text to insert and its kind (the key of
 * a suggest type, such as "function" or "local_variable"). A list of suggestions is a value of the
 * list type of this type, whose payload is an array of these objects.
 */
public class ExpressionSuggestion {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ExpressionSuggestion.class.getSimpleName());

  private final String name;
  private final String type;

  public ExpressionSuggestion(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    return name;
  }
}
