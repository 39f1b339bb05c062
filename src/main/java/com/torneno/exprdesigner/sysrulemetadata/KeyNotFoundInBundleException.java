package com.torneno.exprdesigner.sysrulemetadata;

import java.util.MissingResourceException;

/**
 * Thrown when a resource bundle that the design view reads lacks a key it must have.
 */
public class KeyNotFoundInBundleException extends MissingResourceException {
  public KeyNotFoundInBundleException(String key, String bundleName) {
    super("The key " + key + " is missing from the bundle " + bundleName, bundleName, key);
  }
}
