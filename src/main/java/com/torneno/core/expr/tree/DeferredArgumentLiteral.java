package com.torneno.core.expr.tree;

import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.portable.Type;

/**
 * The placeholder "_" for an argument that is supplied later, as in fn!null(_). Its value is null.
 */
public class DeferredArgumentLiteral extends Literal {

  public DeferredArgumentLiteral(TokenText source) {
    super(Type.NULL.nullValue(), source);
  }
}
