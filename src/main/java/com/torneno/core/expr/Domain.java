package com.torneno.core.expr;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The namespace of a name in an expression, written before a "!" (as in "fn!sum"). Instances are
 * interned: one per lower-cased name, so they may be compared with ==.
 */
public final class Domain implements Comparable<Domain> {
  private static final ConcurrentMap<String, Domain> DOMAINS = new ConcurrentHashMap<>();

  public static final Domain DEFAULT = intern("", true);
  public static final Domain FN = intern("fn", false);
  public static final Domain SYS = intern("a", false);
  public static final Domain RULE = intern("rule", false);
  public static final Domain CONS = intern("cons", true);
  public static final Domain LOCAL = intern("local", true);
  public static final Domain TYPE = intern("type", false);
  public static final Domain RECORD_TYPE_REFERENCE = intern("recordType", false);
  public static final Domain TS = intern("ts", false);
  public static final Domain PORTAL_REFERENCE = intern("portal", false);
  public static final Domain SITE_REFERENCE = intern("site", false);
  public static final Domain CONTROL_PANEL_REFERENCE = intern("controlPanel", false);

  static {
    DOMAINS.put("sys", SYS);
  }

  private final String name;
  private final boolean standard;

  private Domain(String name, boolean standard) {
    this.name = name;
    this.standard = standard;
  }

  private static Domain intern(String name, boolean standard) {
    return DOMAINS.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Domain(name, standard));
  }

  /**
   * The interned domain of that name, ignoring case; a name not seen before makes a new data
   * domain. Null or empty gives the default domain.
   */
  public static Domain getDomain(String name) {
    return name == null ? DEFAULT : intern(name, true);
  }

  public String getDomainName() {
    return name;
  }

  public boolean isDomain(Domain other) {
    return other != null && name.equalsIgnoreCase(other.name);
  }

  /**
   * True for domains that hold data (variables), false for those of functions, rules and object
   * references.
   */
  public boolean isStandard() {
    return standard;
  }

  @Override
  public int compareTo(Domain o) {
    return name.compareToIgnoreCase(o.name);
  }

  @Override
  public String toString() {
    return name;
  }
}
