/*
 * Maps each design-view type override to a lowercase bundle key and resolves it to a display name
 * for a locale. A null locale becomes US, and KeyNotFoundInBundleException is thrown when the key
 * is absent.
 */
package com.torneno.exprdesigner.sysrulemetadata;

import com.google.common.annotations.VisibleForTesting;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Keys for {@link DesignViewOverrideTypeName} bundle.
 *
 */
public enum DesignViewOverrideTypeName {
  LIST_OF_COMPONENTS("listofcomponents"),
  LIST_OF_VARIANT("listofvariant"),
  LIST_OF_LINKS("listoflinks"),
  LIST_OF_IMAGES("listofimages"),
  LIST_OF_VIDEOS("listofvideos"),
  LIST_OF_COLUMNS("listofcolumns");

  @VisibleForTesting
  static final String BUNDLE_NAME = "text.java.com.torneno.core.expd.DesignViewOverrideTypeName";
  private String bundleKey;

  private DesignViewOverrideTypeName(String bundleKey) {
    this.bundleKey = bundleKey;
  }

  @VisibleForTesting
 String getBundleKey() {
    return bundleKey;
  }

  public String getTypeName(Locale locale) {
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.US : locale);
// containsKey is checked first so that a missing key raises KeyNotFoundInBundleException naming
// both the key and the bundle, rather than the MissingResourceException that getString would
// throw.
if (bundle.containsKey(bundleKey)) {
      return bundle.getString(bundleKey);
    }
    throw new KeyNotFoundInBundleException(bundleKey, BUNDLE_NAME);
  }
}
