package com.torneno.exceptions;

/**
 * Thrown when a key or path names nothing in the structure it is looked up in.
 */
public class KeyNotFoundException extends RuntimeException {
  public KeyNotFoundException(String message) {
    super(message);
  }

  public KeyNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
