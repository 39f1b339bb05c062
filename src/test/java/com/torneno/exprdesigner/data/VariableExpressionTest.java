/*
 * Checks how VariableExpression parses variable references and definitions: the default domain,
 * indexing, quoting of names with spaces, equality, and how invalid input is reported.
 */
package com.torneno.exprdesigner.data;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.Domain;
import org.junit.jupiter.api.Test;

class VariableExpressionTest {
  @Test
  void referenceAndDefinitionWithAndWithoutDomain() {
    // A name without a domain is taken as local.
    VariableExpression local = VariableExpression.create("customer");
    assertSame(Domain.LOCAL, local.getDomain());
    assertEquals("local!customer", local.getExpressionWithDomain());

    // The domain is "pv", the name stops before the dot, and the indexed form keeps both the field
    // and the [1].
    VariableExpression indexed = VariableExpression.create("pv!customer.address[1]");
    assertEquals("pv", indexed.getDomain().getDomainName());
    assertEquals("customer", indexed.getName());
    assertTrue(indexed.hasIndexing());
    assertEquals("pv!customer.address[1]", indexed.getIndexedExpressionWithDomain());

    // With the domain given on its own, the quoted name is written as 'pv!my var'.a for an
    // expression; getIndexedNameWithDomain drops the quotes, and getExpressionableName keeps only
    // the quoted name.
    VariableExpression quoted = VariableExpression.create(Domain.getDomain("pv"), "'my var'.a");
    assertEquals("'pv!my var'.a", quoted.getIndexedExpressionWithDomain());
    assertEquals("pv!my var.a", quoted.getIndexedNameWithDomain());
    assertEquals("'my var'", quoted.getExpressionableName());

    // The name is taken from before the colon. The definition equals the reference "LOCAL!A", so
    // equality ignores case and whether the value came from a definition.
    VariableExpression definition = VariableExpression.createVariableDefinition("local!a: 5");
    assertEquals("a", definition.getName());
    assertFalse(definition.hasIndexing());
    assertEquals(VariableExpression.create("LOCAL!A"), definition);
  }

  @Test
  void invalidVariableExpressions() {
    VariableExpression sum = VariableExpression.create("1 + 2");
    assertFalse(sum.isValidVariable());
    assertEquals("Invalid variable reference.", sum.toString());
    IllegalStateException e = assertThrows(IllegalStateException.class, sum::getName);
    assertEquals("An invalid variable reference does not have a name.", e.getMessage());
    // Invalid expressions are equal to one another but not to a valid one, and an invalid one can
    // be found in a HashSet.
    assertEquals(sum, VariableExpression.create("1 +"));
    assertNotEquals(sum, VariableExpression.create("x"));
    assertTrue(new java.util.HashSet<>(java.util.Arrays.asList(sum)).contains(sum));
    // Indexing is not allowed in a definition; a function domain and an open bracket are no variables.
    assertFalse(VariableExpression.createVariableDefinition("pv!c.x: 1").isValidVariable());
    assertFalse(VariableExpression.create("fn!sum").isValidVariable());
    assertFalse(VariableExpression.create("pv!c[1").isValidVariable());
    // A domain with no name after it is also invalid.
    assertFalse(VariableExpression.create("local!").isValidVariable());
  }
}
