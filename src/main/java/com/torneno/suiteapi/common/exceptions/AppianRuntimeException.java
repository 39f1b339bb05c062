package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The platform's unchecked exception, carrying an error code whose message is filled from the
 * arguments.
 */
public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    super(MessageFormat.format(errorCode.getMessage(), args));
    this.errorCode = errorCode;
  }

  public AppianRuntimeException(AppianException cause) {
    this((Throwable) cause);
  }

  protected AppianRuntimeException(String message) {
    super(message);
    this.errorCode = null;
  }

  protected AppianRuntimeException(Throwable cause) {
    super(cause);
    this.errorCode = null;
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
