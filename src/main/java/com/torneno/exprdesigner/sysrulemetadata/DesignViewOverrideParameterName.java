/*
 * Maps each design-view parameter to a lowercase key and looks that key up in a resource bundle to
 * return the parameter name for a locale. getParameterName uses the US locale when given null. It
 * throws KeyNotFoundInBundleException when the bundle lacks the key, instead of returning a
 * default.
 */
package com.torneno.exprdesigner.sysrulemetadata;

import com.google.common.annotations.VisibleForTesting;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Keys for {@link DesignViewOverrideParameterName} bundle.
 *
 */
public enum DesignViewOverrideParameterName {
  /**
   * Each constant's argument is its bundle key, the property name read from the bundle; for
   * example SAVE_VALUE_TO reads the entry "savevalueto".
   */
  SAVE_DOCUMENT_TO("savedocumentto"),
  PAGING_AND_SELECTION_VALUE("pagingandselectionvalue"),
  SAVE_PAGING_AND_SELECTION_TO("savepagingandselectionto"),
  PAYMENT_INFO("paymentinfo"),
  SAVE_PAYMENT_INFO_TO("savepaymentinfoto"),
  SAVE_SELECTION_TO("saveselectionto"),
  SAVE_VALUE_TO("savevalueto"),
  SELECTED_DOCUMENT("selecteddocument"),
  SELECTED_DOCUMENTS("selecteddocuments"),
  SELECTED_DOCUMENTS_OR_FOLDERS("selecteddocumentsorfolders"),
  SELECTED_FOLDERS("selectedfolders"),
  SELECTED_GROUPS("selectedgroups"),
  SELECTED_INDEX("selectedindex"),
  SELECTED_INDICES("selectedindices"),
  SELECTED_RECORDS("selectedrecords"),
  SELECTED_ROWS("selectedrows"),
  SELECTED_USER("selecteduser"),
  SELECTED_USERS("selectedusers"),
  SELECTED_USERS_OR_GROUPS("selectedusersorgroups"),
  SELECTED_VALUE("selectedvalue"),
  SELECTED_VALUES("selectedvalues"),
  SORT_FIELD("sortfield"),
  VALUE("value"),
  DISPLAY_VALUE("displayvalue");

  @VisibleForTesting
  static final String BUNDLE_NAME = "text.java.com.torneno.core.expd.DesignViewOverrideParameterName";
  private String bundleKey;

  private DesignViewOverrideParameterName(String bundleKey) {
    this.bundleKey = bundleKey;
  }

  @VisibleForTesting
 String getBundleKey() {
    return bundleKey;
  }

  public String getParameterName(Locale locale) {
    // A null locale is replaced by Locale.US before the bundle is loaded.
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.US : locale);
if (bundle.containsKey(bundleKey)) {
      return bundle.getString(bundleKey);
    }
    throw new KeyNotFoundInBundleException(bundleKey, BUNDLE_NAME);
  }
}
