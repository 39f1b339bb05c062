package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a column of a grid, named by its qualified name.
 */
public final class GridColumnConfiguration {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, GridColumnConfiguration.class.getSimpleName());

  private GridColumnConfiguration() {
  }
}
