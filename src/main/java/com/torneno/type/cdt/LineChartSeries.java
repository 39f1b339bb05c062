package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a series of a line chart, named by its qualified name.
 */
public final class LineChartSeries {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, LineChartSeries.class.getSimpleName());

  private LineChartSeries() {
  }
}
