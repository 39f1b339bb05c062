/*
 * Checks how the shared generator splits a typed term. generateDomainTokens separates the part
 * before "!" from the rest. generateTokens then splits that rest on dots, either dropping or
 * keeping the quotes around a quoted segment.
 */
package com.torneno.exprdesigner.variablebindingsutils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class VariableBindingsTokenGeneratorTest {
  private static final VariableBindingsTokenGenerator GENERATOR =
      VariableBindingsTokenGenerator.getInstance();

  @Test
  void termSplitIntoDomainAndDotTokens() {
    VariableBindingsTokens domainTokens = GENERATOR.generateDomainTokens("pv!cust.'a.b'");
    assertEquals("pv", domainTokens.getDomain());
    assertEquals("cust.'a.b'", domainTokens.getTermWithoutDomain());
    assertEquals(Arrays.asList("cust", "a.b"), GENERATOR.generateTokens("cust.'a.b'", false).getTokens());
    assertEquals(Arrays.asList("cust", "'a.b'"), GENERATOR.generateTokens("cust.'a.b'", true).getTokens());
    // Empty segments stay in the list as empty strings: two dots in a row give one, and a trailing
    // dot gives another, so "a..b." yields four tokens.
    assertEquals(Arrays.asList("a", "", "b", ""), GENERATOR.generateTokens("a..b.", false).getTokens());

    // A name quoted as a whole keeps its quote on the term side.
    VariableBindingsTokens quoted = GENERATOR.generateDomainTokens("'pv!my var'");
    assertEquals("pv", quoted.getDomain());
    assertEquals("'my var'", quoted.getTermWithoutDomain());
  }

  @Test
  void domainNeededForDomainParts() {
    VariableBindingsTokens noDomain = GENERATOR.generateTokens("cust", false);
    assertThrows(IllegalArgumentException.class, noDomain::getDomain);
    VariableBindingsTokens noBang = GENERATOR.generateDomainTokens("cust");
    // The two cases fail differently. A token set made by generateTokens refuses getDomain. A
    // domain split of a term with no "!" fails only when its term side is read.
    assertThrows(IndexOutOfBoundsException.class, noBang::getTermWithoutDomain);
  }
}
