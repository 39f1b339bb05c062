/*
 * Checked platform exception, built from either a message or a wrapped cause.
 */
package com.torneno.suiteapi.common.exceptions;

/**
 * The platform's checked exception.
 */
public class AppianException extends Exception {
  public AppianException(String message) {
    super(message);
  }

  public AppianException(Throwable cause) {
    super(cause);
  }
}
