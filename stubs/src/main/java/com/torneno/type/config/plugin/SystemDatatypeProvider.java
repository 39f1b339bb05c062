// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.type.config.plugin;

import com.torneno.core.expr.portable.Type;
import com.torneno.type.cdt.ButtonWidgetStyle;

import javax.xml.namespace.QName;

/**
 * Stand-in for the platform's provider of the system data types, which maps each system enum type
 * to the class that defines it. Here the enum classes are those of the com.torneno.type.cdt
 * package, named as the local part of the type's qualified name.
 */
public final class SystemDatatypeProvider {
  private SystemDatatypeProvider() {
  }

  /**
   * The enum class of the enum type with that qualified name, or null when there is none.
   */
  public static Class<?> getEnumCdt(QName enumTypeQName) {
    if (!Type.TYPES_NAMESPACE.equals(enumTypeQName.getNamespaceURI())) {
      return null;
    }
    try {
      String packageName = ButtonWidgetStyle.class.getPackage().getName();
      Class<?> enumClass = Class.forName(packageName + "." + enumTypeQName.getLocalPart());
      return enumClass.isEnum() ? enumClass : null;
    } catch (ClassNotFoundException e) {
      return null;
    }
  }
}
