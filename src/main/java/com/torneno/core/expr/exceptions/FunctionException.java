package com.torneno.core.expr.exceptions;

/**
 * A checked error about a function, for example one that does not exist.
 */
public class FunctionException extends ScriptException {

  public FunctionException(String message) {
    super(message);
  }
}
