/*
 * Checks how variable names and field paths are written for insertion into expressions and for
 * display. A name that needs it is wrapped in single quotes with inner quotes doubled. Display
 * paths are checked against the variable's type, so field spelling comes from the type, and an
 * unknown field or a list inside a list yields null.
 */
package com.torneno.exprdesigner.variablebindingsutils;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.type.cdt.value.autogen.ParseModel;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.Test;

class VariableBindingsNameFormatterTest {
  private final VariableSignature model =
      new VariableSignature(Domain.getDomain("pv"), "model", Type.getType(ParseModel.QNAME));

  @Test
  void namesAndPathsForDisplayAndInsertion() {
    // The apostrophe is doubled inside the quotes; with true the name carries a domain prefix,
    // quoted together with the name only when the name part needs it.
    assertEquals("'it''s'", VariableBindingsNameFormatter.formatExpressionableName("it's", false));
    assertEquals("pv!count", VariableBindingsNameFormatter.formatExpressionableName("pv!count", true));
    assertEquals("'pv!my count'", VariableBindingsNameFormatter.formatExpressionableName("pv!my count", true));
    // A dot in a display name also forces quotes.
    assertEquals("'a.b'", VariableBindingsNameFormatter.formatDisplayName("a.b"));
    // Each path segment is quoted on its own, and the segments are joined with dots.
    assertEquals("pv!cust.'first name'",
        VariableBindingsNameFormatter.formatPathExpressionableName(Arrays.asList("pv!cust", "first name")));

    // User-typed field names take the type's spelling.
    assertEquals("pv!model.elementName",
        VariableBindingsNameFormatter.formatPathDisplayName(Arrays.asList("pv!model", "ELEMENTNAME"), model));
    // The first segment is not used: the variable's own domain and name are written instead, and a
    // single segment adds no fields.
    assertEquals("pv!model", VariableBindingsNameFormatter.formatPathDisplayName(Arrays.asList("x"), model));
  }

  @Test
  void nothingToFormat() {
    // An empty name or an empty path has nothing to format and yields null.
    assertNull(VariableBindingsNameFormatter.formatExpressionableName("", false));
    assertNull(VariableBindingsNameFormatter.formatPathExpressionableName(Collections.emptyList()));
    // nope is not a field of the parse-model type, so the result is null.
    assertNull(VariableBindingsNameFormatter.formatPathDisplayName(Arrays.asList("pv!model", "nope"), model));
    // tokens is a list of records whose own tokens field is a list: a list in a list cannot be selected.
    assertNull(VariableBindingsNameFormatter.formatPathDisplayName(
        Arrays.asList("pv!model", "tokens", "tokens"), model));
  }
}
