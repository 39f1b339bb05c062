package com.appian.core.base;

/**
 * Run-time checks of what the code assumes; a false assumption throws an IllegalStateException.
 * Messages are "%s" templates, formatted only when the check fails.
 */
public final class Assume {
  private Assume() {
  }

  public static void that(boolean condition) {
    if (!condition) {
      throw new IllegalStateException("Assumption failed");
    }
  }

  public static void that(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

  public static void that(boolean condition, String template, Object... args) {
    if (!condition) {
      throw new IllegalStateException(String.format(template, args));
    }
  }

  public static <T> T notNull(T reference) {
    that(reference != null, "Assumed a non-null value");
    return reference;
  }

  public static <T> T notNull(T reference, String message) {
    that(reference != null, message);
    return reference;
  }

  public static <T> T notNull(T reference, String template, Object... args) {
    that(reference != null, template, args);
    return reference;
  }
}
