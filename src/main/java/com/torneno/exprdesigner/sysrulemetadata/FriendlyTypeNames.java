package com.torneno.exprdesigner.sysrulemetadata;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.type.cdt.BarChartSeries;
import com.torneno.type.cdt.ButtonWidget;
import com.torneno.type.cdt.ColumnChartSeries;
import com.torneno.type.cdt.ColumnLayout;
import com.torneno.type.cdt.GridColumnConfiguration;
import com.torneno.type.cdt.LineChartSeries;
import com.torneno.type.cdt.PieChartSeries;
import com.torneno.type.cdt.ValidationMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.namespace.QName;

/**
 * Returns the friendly type names for the types with friendly names denoted in {@link #typeToBundleKey}. Other types are
 * returned using their localized type name.
 */
public final class FriendlyTypeNames {
  private static final String LIST_OF_RESOURCE_KEY = "listOf";
  private static final String CHART_SERIES_KEY = "chartSeries";
  @VisibleForTesting
  static final String BUNDLE_NAME = "text.java.com.torneno.core.expd.FriendlyTypeNames";

  /**
   * Built lazily without locking. Concurrent first calls may each build the map, but every build
   * has the same immutable content.
   */
  private static Map<QName, String> typeToBundleKey = null;

  private FriendlyTypeNames() {}

  /**
   * QNames of the types with associated friendly type names.
   */
  @VisibleForTesting
  static Map<QName, String> getTypeToBundleKeyMap() {
    if (typeToBundleKey == null) {
      // All four chart series types share one bundle key, so they show the same friendly name.
      typeToBundleKey = ImmutableMap.<QName, String> builder().put(Type.VARIANT.getQName(), "variant")
          .put(ButtonWidget.QNAME, "buttonWidget")
          .put(ColumnLayout.QNAME, "columnLayout")
          .put(BarChartSeries.QNAME, CHART_SERIES_KEY)
          .put(ColumnChartSeries.QNAME, CHART_SERIES_KEY)
          .put(LineChartSeries.QNAME, CHART_SERIES_KEY)
          .put(PieChartSeries.QNAME, CHART_SERIES_KEY)
          .put(GridColumnConfiguration.QNAME, "gridColumnConfiguration")
          .put(ValidationMessage.QNAME, "validationMessage").build();
    }
    return typeToBundleKey;
  }

  /**
   * Returns the friendly name for the given type id in the given locale. There are two code paths that depend on
   * whether the provided type name is part of the {@link #typeToBundleKey} map or not. If it is not part of the map
   * the name is the localized name of the type's datatype. If it is part of the map then the friendly name
   * is fetched from the {@code FriendlyTypeNames_{language_LOCALE}} properties file, using the bundle key given in the
   * map.
   *
   * @param typeId type id for which to return the friendly name
   * @param locale locale in which to return the friendly name
   */
  public static String getFriendlyTypeName(Number typeId, Locale locale) {
    // A null locale falls back to Locale.US. The fallback applies to both the bundle lookup and
    // the datatype's localized name.
    Locale localeOrUS = locale == null ? Locale.US : locale;
    Type type = Type.getType(typeId);
    // For a list type, the element type is named first. That singular name is then wrapped in the
    // "listOf" message.
    boolean isListType = type.isListType();
    if (isListType) {
      type = type.typeOf();
    }

    final QName typeQName = type.getQName();

    String singularTypeName = null;
    if (isTypenameOverridden(typeQName)) {
      ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, localeOrUS);

      final String key = getFriendlyTypeKey(typeQName);

      // A type listed in the map must have its key in the bundle. If the key is missing, an
      // exception is thrown rather than falling back to the datatype name.
      if (bundle.containsKey(key)) {
        singularTypeName = bundle.getString(key);
      } else {
        throw new KeyNotFoundInBundleException(key, BUNDLE_NAME);
      }
    } else {
      // Types not in the map use their datatype's own localized name.
      singularTypeName = type.getDatatype().getLocalizedName(localeOrUS);
    }

    if (isListType) {
      // The singular name is the only argument passed to the "listOf" message.
      return ResourceFromBundleAppianInternal.getInternationalizedValue(BUNDLE_NAME, LIST_OF_RESOURCE_KEY, localeOrUS,
          new Object[]{singularTypeName});
    } else {
      return singularTypeName;
    }
  }

  private static boolean isTypenameOverridden(final QName typeQName) {
    return getTypeToBundleKeyMap().containsKey(typeQName);
  }

  @VisibleForTesting
  static String getFriendlyTypeKey(final QName typeQName) {
    return getTypeToBundleKeyMap().get(typeQName);
  }
}
