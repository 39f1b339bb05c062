package com.torneno.core.expr.exceptions;

/**
 * Carries a {@link ScriptException} where a checked exception cannot be thrown.
 */
public class AppianScriptException extends RuntimeException {

  public AppianScriptException(ScriptException cause) {
    super(cause.getMessage(), cause);
  }
}
