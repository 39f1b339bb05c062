package com.torneno.suiteapi.type.exceptions;

/**
 * Thrown when a value is not of a type that the operation accepts.
 */
public class InvalidTypeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public InvalidTypeException(String message) {
    super(message);
  }
}
