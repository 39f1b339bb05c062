package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/**
 * The record type of a validation message, named by its qualified name.
 */
public final class ValidationMessage {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ValidationMessage.class.getSimpleName());

  private ValidationMessage() {
  }
}
