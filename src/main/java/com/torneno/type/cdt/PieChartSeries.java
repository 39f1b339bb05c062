package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a series of a pie chart, named by its qualified name.
 */
public final class PieChartSeries {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, PieChartSeries.class.getSimpleName());

  private PieChartSeries() {
  }
}
