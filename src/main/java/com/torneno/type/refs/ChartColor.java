package com.torneno.type.refs;

/**
 * The chart color type. Only the class is used: its simple name is the prefix of the friendly-name
 * bundle keys of the chart colors.
 */
public final class ChartColor {
  private ChartColor() {
  }
}
