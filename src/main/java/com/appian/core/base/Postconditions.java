package com.appian.core.base;

/**
 * Checks of what a piece of code guarantees on its way out; a broken guarantee throws an
 * IllegalStateException. Messages are "%s" templates, formatted only when the check fails.
 */
public final class Postconditions {
  private Postconditions() {
  }

  public static <T> T ensureNotNull(T reference) {
    ensure(reference != null, "Postcondition failed: value is null");
    return reference;
  }

  public static void ensure(boolean condition) {
    ensure(condition, "Postcondition failed");
  }

  public static void ensure(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

  public static void ensure(boolean condition, String template, Object... args) {
    if (!condition) {
      throw new IllegalStateException(String.format(template, args));
    }
  }
}
