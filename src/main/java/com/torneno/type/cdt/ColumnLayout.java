package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a column of a columns layout, named by its qualified name.
 */
public final class ColumnLayout {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ColumnLayout.class.getSimpleName());

  private ColumnLayout() {
  }
}
