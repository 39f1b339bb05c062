package com.torneno.exprdesigner.autosuggest;

import com.torneno.core.expr.Domain;

public final class AutoSuggestDomainUtils {
  final static String DOMAIN_DELIMITER = "!";

  private AutoSuggestDomainUtils() {
    // utils class
  }

  public static Domain getDomain(String text) {
    if (text == null) {
      return Domain.DEFAULT;
    }

    String[] splitText = text.replaceFirst("^'", "").split(DOMAIN_DELIMITER, -1);

    // A trailing "!" still counts as a domain: "a!" splits into ["a", ""], the lookup of "a". A
    // lone "!" splits into ["", ""], the default domain.
    if (splitText.length < 2 && !text.contains(DOMAIN_DELIMITER)) {
      return Domain.DEFAULT;
    } else {
      return Domain.getDomain(splitText[0]);
    }
  }

  /**
   * The onus is on the caller to strip out any trailing chars such as (, {, [, etc.
   */
  public static boolean isUsingDomain(final String expressionReference, final Domain domain) {
    if (expressionReference == null || domain == null) {
      return false;
    }

    String expressionReferenceLowerCase = expressionReference.toLowerCase();
    String domainWithBangLowerCase = (domain.getDomainName() + "!").toLowerCase();

    // The match ignores case and is a prefix test. For the type, record type, ts, portal, site and
    // control panel domains, a prefix starting with a single quote also matches, e.g. "'type!x".
    return !Domain.TYPE.equals(domain) &&
        !Domain.RECORD_TYPE_REFERENCE.equals(domain) &&
        !Domain.TS.equals(domain) &&
        !Domain.PORTAL_REFERENCE.equals(domain) &&
        !Domain.SITE_REFERENCE.equals(domain) &&
        !Domain.CONTROL_PANEL_REFERENCE.equals(domain)  ?
        expressionReferenceLowerCase.startsWith(domainWithBangLowerCase) :
        expressionReferenceLowerCase.startsWith(domainWithBangLowerCase) ||
            expressionReferenceLowerCase.startsWith("'" + domainWithBangLowerCase);
  }

  /**
   * The onus is on the caller to strip out any trailing chars such as (, {, [, etc.
   */
  public static boolean isNotUsingDomain(final String expressionReference) {
    if (expressionReference == null) {
      return false;
    }

    // A "!" anywhere in the text counts, not only at the start.
    return !expressionReference.contains(DOMAIN_DELIMITER);
  }

  public static String dropDomain(String text) {
    // Returns everything after the first "!", e.g. "a!b!c" gives "b!c". If there is no "!",
    // indexOf is -1, so the whole text comes back. Null text throws NullPointerException.
    return text.substring(text.indexOf(DOMAIN_DELIMITER) + 1);
  }

}
