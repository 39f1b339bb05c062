package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * A minus sign in front of an expression, such as -5. Its only child is the operand.
 */
public class Neg extends Tree {

  public Neg(Tree operand, TokenText source) {
    super(null, source, new Tree[] {operand});
  }

  /** The negated number, of the operand's type (integer or decimal). */
  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    Value<?> operand = getBody()[0].eval(path, context);
    if (operand.getType() == Type.INTEGER) {
      return Type.INTEGER.valueOf(-(Integer) operand.getValue());
    }
    if (operand.getType() == Type.DOUBLE) {
      return Type.DOUBLE.valueOf(-(Double) operand.getValue());
    }
    throw new ScriptException("Cannot negate \"" + getBody()[0] + "\": it is not a number");
  }
}
