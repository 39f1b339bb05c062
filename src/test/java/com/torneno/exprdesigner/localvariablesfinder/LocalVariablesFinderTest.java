/*
 * Checks which local variables are visible at a node of a parsed expression, addressed by
 * one-based child indices along a path from the root. Scopes come from the enclosing calls,
 * outermost first, and an inner declaration hides an outer one of the same name. A finder that has
 * thrown for a bad path still answers later queries as before.
 */
package com.torneno.exprdesigner.localvariablesfinder;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.exceptions.KeyNotFoundException;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelFactory;
import org.junit.jupiter.api.Test;

class LocalVariablesFinderTest {
  private static LocalVariablesFinder finder(String expression) throws Exception {
    ParseModel root = ParseModelFactory.FACTORY.createModelFromExpression(expression);
    return new LocalVariablesFinder(root);
  }

  @Test
  void variablesOfEnclosingLoadAndWithScopes() throws Exception {
    // Indices are one-based: path 3, 3 is with's third child, the load, then load's third child,
    // the a!localVariables call.
    LocalVariablesFinder finder = finder("with(local!a: 1, b: 2, load(local!c: 3, local!a: 4,"
        + " a!localVariables(localVariable1: 5, expression: {c})))");
    // Outermost scope first; local!a of the inner load hides the outer one; only load counts for saveInto;
    // the system rule a!localVariables declares nothing.
    assertEquals("[local!b, local!c, local!a]", finder.getAllDomainVariables(3, 3, "expression").toString());
    // Only load feeds the saveInto list: its c and a, in declaration order.
    assertEquals("[local!c, local!a]", finder.getAllDomainSaveIntoVariables(3, 3).toString());
    // Outer a, b plus inner c, a become b, c, a: the later local!a removes the outer one and is
    // placed where the inner scope lists it.
    assertEquals("[local!b, local!c, local!a]", finder.getLocalDomainVariables(3, 3).toString());
    // At path 3 only the with encloses the load, so its a and b are listed; the bare b appears as
    // local!b.
    assertEquals("[local!a, local!b]", finder.getAllDomainVariables(3).toString());
    assertEquals("[]", finder.getAllDomainSaveIntoVariables(3).toString());
    // The node at the path itself is not a scope for its own children.
    assertEquals("[]", finder.getAllDomainVariables().toString());
  }

  @Test
  void onlyLocalDomainInLocalListsAndBadPathThrows() throws Exception {
    // Path 4 is the last argument, local!y; pv!x counts among all-domain variables but not in the
    // local-domain saveInto list.
    LocalVariablesFinder finder = finder("load(pv!x: 1, local!y: 2, 1 + 2, local!y)");
    assertEquals("[pv!x, local!y]", finder.getAllDomainVariables(4).toString());
    assertEquals("[local!y]", finder.getLocalDomainSaveIntoVariables(4).toString());
    // Path 9 is past the four children and throws; the same path-4 query afterwards still gives
    // the same list.
    assertThrows(KeyNotFoundException.class, () -> finder.getAllDomainVariables(9));
    assertEquals("[pv!x, local!y]", finder.getAllDomainVariables(4).toString());
  }
}
