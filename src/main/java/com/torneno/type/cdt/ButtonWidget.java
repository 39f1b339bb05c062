package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a button, named by its qualified name.
 */
public final class ButtonWidget {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ButtonWidget.class.getSimpleName());

  private ButtonWidget() {
  }
}
