/*
 * Names the variables held in a conversion context; INPUT_TYPE is its only entry.
 */
package com.torneno.exprdesigner;

public enum ConversionContextVariable {
  INPUT_TYPE
}
