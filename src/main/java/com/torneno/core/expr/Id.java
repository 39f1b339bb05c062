package com.torneno.core.expr;

import java.util.Locale;

/**
 * A name in an expression together with its domain, such as fn!sum, local!x or a field name after a
 * dot. Two ids are equal when their domains are the same and their keys are equal ignoring case.
 */
public class Id {
  private static final char BANG = '!';
  private static final char QUOTE = '\'';

  private final Domain domain;
  private final String key;
  private final boolean dot;

  public Id(Domain domain, String key) {
    this(domain, key, false);
  }

  public Id(String domainName, String key) {
    this(Domain.getDomain(domainName), key, false);
  }

  /**
   * Reads a name as written in an expression: "name", "domain!name", "!name" (default domain),
   * "'quoted name'" with '' for a quote, "domain!'quoted name'" or "'domain!quoted name'".
   */
  public Id(String text) {
    this(text, false);
  }

  Id(String text, boolean dot) {
    this(split(text), dot);
  }

  private Id(String[] domainAndKey, boolean dot) {
    this(Domain.getDomain(domainAndKey[0]), domainAndKey[1], dot);
  }

  private Id(Domain domain, String key, boolean dot) {
    this.domain = domain == null ? Domain.DEFAULT : domain;
    this.key = key;
    this.dot = dot;
  }

  /** Splits written text into domain name (null for none) and unquoted key. */
  private static String[] split(String text) {
    String domainName = null;
    String name = text;
    if (name.indexOf(QUOTE) != 0) {
      int bang = name.indexOf(BANG);
      if (bang >= 0) {
        domainName = name.substring(0, bang);
        name = name.substring(bang + 1);
      }
    }
    if (name.indexOf(QUOTE) == 0) {
      int end = name.length() > 1 && name.charAt(name.length() - 1) == QUOTE ? name.length() - 1 : name.length();
      name = name.substring(1, end).replace("''", "'");
      int bang = name.indexOf(BANG);
      if (domainName == null && bang >= 0 && isWord(name.substring(0, bang))) {
        domainName = name.substring(0, bang);
        name = name.substring(bang + 1);
      }
    }
    return new String[] {domainName, name};
  }

  private static boolean isWord(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!Lex.isNameChar(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public Domain getDomain() {
    return domain;
  }

  /** The key to look the name up by: the name as written, without quotes and domain. */
  public String getKey() {
    return key;
  }

  /** The name as written, without quotes and domain, in its original case. */
  public String getOriginalKey() {
    return key;
  }

  public boolean isDefaultDomain() {
    return domain == Domain.DEFAULT;
  }

  /** True for a field name that follows a dot, as in pv!x.field. */
  public boolean isDot() {
    return dot;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Id)) {
      return false;
    }
    Id other = (Id) o;
    return domain == other.domain && key.equalsIgnoreCase(other.key);
  }

  @Override
  public int hashCode() {
    return 31 * domain.hashCode() + key.toLowerCase(Locale.ROOT).hashCode();
  }

  /** "domain!key", or just the key in the default domain. */
  @Override
  public String toString() {
    return isDefaultDomain() ? key : domain.getDomainName() + BANG + key;
  }
}
