package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The platform's unchecked exception, carrying an error code whose message is filled from the
 * arguments.
 */
public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;
  private final Object[] args;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    super(MessageFormat.format(errorCode.getMessage(), args));
    this.errorCode = errorCode;
    this.args = args;
  }

  public AppianRuntimeException(AppianException cause) {
    this((Throwable) cause);
  }

  protected AppianRuntimeException(String message) {
    super(message);
    this.errorCode = null;
    this.args = new Object[0];
  }

  protected AppianRuntimeException(Throwable cause) {
    super(cause);
    this.errorCode = null;
    this.args = new Object[0];
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  /**
   * The message in the given locale; the messages are only in English.
   */
  public String getLocalizedMessage(Locale locale) {
    return getMessage();
  }
}
