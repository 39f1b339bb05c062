package com.torneno.common.util;

import java.util.Arrays;

/**
 * Defers building a value's text until a message really needs it.
 */
public final class ToStringDeferrer {
  private ToStringDeferrer() {
  }

  /**
   * An object whose toString() gives the value's text when called; arrays are written out deeply.
   */
  public static Object defer(final Object value) {
    return new Object() {
      @Override
      public String toString() {
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
      }
    };
  }
}
