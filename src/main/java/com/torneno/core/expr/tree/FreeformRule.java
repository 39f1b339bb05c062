package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.Rule;

/**
 * A call of a known rule written with the rule domain, such as rule!myRule(a: 1).
 */
public class FreeformRule extends TreeEvaluable {
  private final Rule rule;

  public FreeformRule(Id id, TokenText source, Rule rule, Tree[] arguments, String[] keywords) {
    super(id, source, arguments, keywords);
    this.rule = rule;
  }

  /** The called rule. */
  public Rule getRule() {
    return rule;
  }

  @Override
  public Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException {
    throw cannotEvaluate();
  }
}
