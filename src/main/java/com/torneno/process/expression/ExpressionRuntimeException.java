/*
 * Unchecked error for reading or evaluating expressions, built from an error code with message
 * arguments, from a plain message, or from a wrapped cause.
 */
package com.torneno.process.expression;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

/**
 * An error met while reading or evaluating an expression.
 */
public class ExpressionRuntimeException extends AppianRuntimeException {
  public ExpressionRuntimeException(ErrorCode errorCode, Object... args) {
    super(errorCode, args);
  }

  /**
   * The superclass leaves the error code null here.
   */
  public ExpressionRuntimeException(String message) {
    super(message);
  }

  public ExpressionRuntimeException(Throwable cause) {
    super(cause);
  }
}
