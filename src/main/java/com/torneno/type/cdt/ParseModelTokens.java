package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of one token list of a parse model record, named by its qualified name.
 */
public final class ParseModelTokens {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ParseModelTokens.class.getSimpleName());

  private ParseModelTokens() {
  }
}
