package com.torneno.core.expr.portable.cdt;

/**
 * Where the expression editor is used; ANY places no restriction on what it offers.
 */
public enum ExpressionEditorContext {
  ANY
}
