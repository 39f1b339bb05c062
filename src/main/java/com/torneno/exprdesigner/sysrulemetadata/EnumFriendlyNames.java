/*
 * Returns a friendly name for one value of an enumeration type or of the chart-color type. The
 * public method checks its arguments and loads the bundle. The private overload then picks the
 * backing class and builds the key from that class's simple name and the value. A missing bundle
 * entry returns the key itself rather than throwing.
 */
package com.torneno.exprdesigner.sysrulemetadata;

import com.torneno.core.expr.portable.Type;
import com.torneno.type.config.plugin.SystemDatatypeProvider;
import com.torneno.type.refs.ChartColor;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;
import java.util.ResourceBundle;

public final class EnumFriendlyNames {
  public static final String BUNDLE_NAME = "text.java.com.torneno.core.expd.EnumFriendlyNames";

  private EnumFriendlyNames() {
  }

  /**
   * Gets the friendly name for the given value of the given type.
   */
  public static String getEnumFriendlyName(Type enumType, String value, Locale locale) {
    Preconditions.checkNotNull(enumType);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(value));
    Preconditions.checkNotNull(locale);
    // Chart colors pass this check even though their type need not be an enum type; the private
    // overload maps them to ChartColor.
    Preconditions.checkArgument(enumType.isEnumType() || enumType == Type.CHART_COLOR);
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    return getEnumFriendlyName(enumType, value, bundle);
  }

  private static String getEnumFriendlyName(Type enumType, String value, ResourceBundle bundle) {
    Preconditions.checkNotNull(bundle);
    Class<?> enumClass;
    if (enumType == Type.CHART_COLOR) {
      enumClass = ChartColor.class;
    } else {
      enumClass = SystemDatatypeProvider.getEnumCdt(enumType.getQName());
    }


    String key = getBundleKey(enumClass, value);
    if (bundle.containsKey(key)) {
      return bundle.getString(key);
    } else {
      // Friendly name is not defined yet. Use the bundle key as is.
      return key;
    }
  }

  @VisibleForTesting
  static String getBundleKey(Class<?> enumClass, String value) {
    // For example, the chart-color type with value "blue" gives the key "ChartColor.blue".
    return enumClass.getSimpleName() + "." + value.toString();
  }
}
