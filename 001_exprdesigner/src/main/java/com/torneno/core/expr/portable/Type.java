package com.torneno.core.expr.portable;

import javax.xml.namespace.QName;

/**
 * A data type of the platform.
 */
public class Type<T> {

  /**
   * Parses a qualified name written as "{namespace}local" (or a bare local name).
   */
  public static QName getQualifiedName(String text) {
    return QName.valueOf(text);
  }
}
