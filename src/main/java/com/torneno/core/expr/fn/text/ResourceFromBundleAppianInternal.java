package com.torneno.core.expr.fn.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads a localized text from a resource bundle and fills in its arguments.
 */
public final class ResourceFromBundleAppianInternal {

  private ResourceFromBundleAppianInternal() {
  }

  /**
   * The pattern stored under the key in the bundle for the locale, formatted with the arguments
   * as by {@link MessageFormat}. Throws MissingResourceException if the bundle or key is missing.
   */
  public static String getInternationalizedValue(String bundleName, String key, Locale locale, Object... args) {
    String pattern = ResourceBundle.getBundle(bundleName, locale).getString(key);
    return new MessageFormat(pattern, locale).format(args);
  }
}
