package com.torneno.core.expr.exceptions;

/**
 * A checked error from parsing or evaluating an expression, such as a syntax error.
 */
public class ScriptException extends Exception {

  public ScriptException(String message) {
    super(message);
  }
}
