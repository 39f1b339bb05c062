package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

/**
 * A list written in braces, such as {1, 2}. Its items are its body.
 */
public class ListAtIndices extends Tree {

  public ListAtIndices(Tree[] items, TokenText source) {
    super(null, source, items);
  }

  /**
   * The indices applied to the list; always null, because the parser makes an indexed list such
   * as {1, 2}[1] a {@link Select} of the list.
   */
  public Tree[] getIndices() {
    return null;
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    throw cannotEvaluate();
  }
}
