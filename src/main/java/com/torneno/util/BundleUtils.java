package com.torneno.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads texts from resource bundles.
 */
public final class BundleUtils {
  private BundleUtils() {
  }

  /**
   * The bundle's text for the key with its {0}, {1}... placeholders filled from params.
   */
  public static String getText(ResourceBundle bundle, String key, Object... params) {
    return MessageFormat.format(bundle.getString(key), params);
  }
}
