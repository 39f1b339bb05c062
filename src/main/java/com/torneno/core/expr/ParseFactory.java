package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;

/**
 * Parses expressions. The design-time parse keeps every token (whitespace, newlines and comments
 * included) so that the text of each node can be read back exactly; the runtime parse drops them.
 * Neither checks that the functions, rules or variables named exist; both throw ScriptException
 * for a syntax error, and both accept a blank expression, which gives a null literal.
 */
public final class ParseFactory {

  private ParseFactory() {
  }

  public static Parse createForDesignTime(String expression) throws ScriptException {
    return parse(expression, true);
  }

  public static Parse create(String expression) throws ScriptException {
    return parse(expression, false);
  }

  private static Parse parse(String expression, boolean designTime) throws ScriptException {
    return new Parse(new Parser(expression, new Lex(expression, designTime).getTokens()).parse());
  }
}
