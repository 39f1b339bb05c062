/*
 * Checks two value objects used for documentation lookup: a query made through its builder, and
 * the parsed segments of a literal object reference. The first test compares a query built with no
 * optional settings against one built after chaining every optional setter on the same builder.
 * The second test reads UUIDs out of path segments that start with braces.
 */
package com.torneno.exprdesigner.documentation;

import static com.torneno.exprdesigner.documentation.DocumentationQuery.DocumentationQueryRequestType.CONTENT_OBJECT_REQUEST;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.exprdesigner.documentation.DocumentationQuery.DocumentationQueryBuilder;
import com.torneno.exprdesigner.documentation.segments.LiteralObjectReferenceSegments;
import com.torneno.exprdesigner.documentation.segments.LiteralObjectReferenceSegmentsType;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class DocumentationTest {
  @Test
  void queryDefaultsAndSettings() {
    // The four constructor arguments are the query with its domain prefix, the bare name, the
    // request type and the locale; every other setting falls back to the defaults asserted below.
    DocumentationQueryBuilder builder = new DocumentationQueryBuilder("fn!sum", "sum", CONTENT_OBJECT_REQUEST, Locale.US);
    DocumentationQuery plain = builder.build();
    // The same builder is reused after plain was built, and plain still reads its defaults below,
    // so later setter calls leave an already built query unchanged.
    DocumentationQuery set = builder.includeParams(true).useFriendlyDocs(true).paramName("value").subType("text").build();

    assertEquals("fn!sum", plain.getQuery());
    assertEquals("sum", plain.getQueryWithoutDomain());
    assertEquals(CONTENT_OBJECT_REQUEST, plain.getRequestType());
    // An unset parameter name and subtype read back as empty strings, not null.
    assertEquals("", plain.getParamName());
    assertEquals("", plain.getSubtype());
    assertEquals(ExpressionEditorContext.ANY, plain.getContext());
    assertFalse(plain.getIncludeParams());
    assertFalse(plain.getUseFriendlyDocs());

    assertTrue(set.getIncludeParams());
    assertTrue(set.getUseFriendlyDocs());
    assertEquals("value", set.getParamName());
    assertEquals("text", set.getSubtype());
  }

  @Test
  void segmentsGiveUuids() {
    LiteralObjectReferenceSegments segments = new LiteralObjectReferenceSegments(LiteralObjectReferenceSegmentsType.RELATED_RECORD_FIELD,
        Arrays.asList("{a1b2}Customer", "relationships", "{r1}orders", "fields", "{f00d}total"));
    assertEquals("a1b2", segments.getBaseObjectUuid());
    assertEquals(Collections.singletonList("r1"), segments.getRelationshipPathUuids());
    assertEquals("f00d", segments.getFieldUuid());
    // For a field reference the property UUID equals the field UUID, and the final segment keeps
    // both its braces and its name.
    assertEquals("f00d", segments.getPropertyUuid());
    assertEquals("{f00d}total", segments.getFinalSegment());

    LiteralObjectReferenceSegments wildcard = new LiteralObjectReferenceSegments(LiteralObjectReferenceSegmentsType.RECORD_TYPE,
        Collections.singletonList("{!WILDCARD!}Any"));
    // A wildcard marker inside the braces gives no base object UUID.
    assertNull(wildcard.getBaseObjectUuid());
  }
}
