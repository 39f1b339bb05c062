/*
 * Checks the string helpers that find, test and strip the domain prefix before "!" in a typed
 * token, and the lookup of an AutoSuggestSource by its key.
 */
package com.torneno.exprdesigner.autosuggest;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.Domain;
import org.junit.jupiter.api.Test;

class AutoSuggestDomainUtilsTest {
  @Test
  void domainOfText() {
    assertSame(Domain.LOCAL, AutoSuggestDomainUtils.getDomain("local!foo"));
    // A leading quote before type! still gives TYPE; plain text, a bare "!" and null all fall back
    // to DEFAULT.
    assertSame(Domain.TYPE, AutoSuggestDomainUtils.getDomain("'type!Foo"));
    assertSame(Domain.DEFAULT, AutoSuggestDomainUtils.getDomain("foo"));
    assertSame(Domain.DEFAULT, AutoSuggestDomainUtils.getDomain("!"));
    assertSame(Domain.DEFAULT, AutoSuggestDomainUtils.getDomain(null));
  }

  @Test
  void usingDomainAcceptsQuoteOnlyForObjectReferenceDomains() {
    // Domain matching ignores case. A leading quote is accepted for TYPE but not for LOCAL, and
    // null counts neither as using a domain nor as not using one.
    assertTrue(AutoSuggestDomainUtils.isUsingDomain("LOCAL!x", Domain.LOCAL));
    assertTrue(AutoSuggestDomainUtils.isUsingDomain("'type!Foo", Domain.TYPE));
    assertFalse(AutoSuggestDomainUtils.isUsingDomain("'local!x", Domain.LOCAL));
    assertFalse(AutoSuggestDomainUtils.isUsingDomain(null, Domain.LOCAL));
    assertTrue(AutoSuggestDomainUtils.isNotUsingDomain("foo"));
    assertFalse(AutoSuggestDomainUtils.isNotUsingDomain(null));
  }

  @Test
  void dropDomainKeepsEverythingAfterTheFirstBang() {
    // Only the first "!" and the text before it are removed, so "a!b!c" gives "b!c"; text without
    // "!" comes back unchanged.
    assertEquals("foo", AutoSuggestDomainUtils.dropDomain("local!foo"));
    assertEquals("b!c", AutoSuggestDomainUtils.dropDomain("a!b!c"));
    assertEquals("foo", AutoSuggestDomainUtils.dropDomain("foo"));
  }

  @Test
  void sourceFromKey() {
    // fromKey matches only the camel-case key; the enum constant name and null both give null.
    assertEquals(AutoSuggestSource.TOKEN_CLICK, AutoSuggestSource.fromKey("tokenClick"));
    assertNull(AutoSuggestSource.fromKey("TOKEN_CLICK"));
    assertNull(AutoSuggestSource.fromKey(null));
  }
}
