package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a series of a bar chart, named by its qualified name.
 */
public final class BarChartSeries {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, BarChartSeries.class.getSimpleName());

  private BarChartSeries() {
  }
}
