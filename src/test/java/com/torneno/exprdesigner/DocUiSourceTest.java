/*
 * Tests that DocUiSource evaluates to a pane expression whose bindings hold the query properties.
 * It covers a domain-qualified query, a bare query when a config is given with no domain, and a
 * null name.
 */
package com.torneno.exprdesigner;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Dictionary;
import com.torneno.sail.UiService;
import com.torneno.type.cdt.UiConfigLike;
import org.junit.jupiter.api.Test;

class DocUiSourceTest {
  /**
   * Used by both checks: it first verifies the pane expression, then returns the properties bound
   * under the text of QUERY_PROPERTIES.
   */
  private static Dictionary queryProperties(DocUiSource source) {
    Dictionary ui = (Dictionary) source.evaluate().getValue();
    assertEquals("a!expd_sailRuleDocPane(ui!queryProperties)", ui.getValue("expression").getValue());
    Dictionary bindings = (Dictionary) ui.getValue("bindings").getValue();
    return (Dictionary) bindings.getValue(DocUiSource.QUERY_PROPERTIES.toString()).getValue();
  }

  @Test
  void evaluatesThePaneForTheQueryAndLinksToItsReevaluation() {
    // Name "f" and domain "a" are joined into "a!f".
    Dictionary properties = queryProperties(new DocUiSource(new UiService(), null, "f", "a"));
    assertEquals("a!f", properties.getValue(DocUiSource.QUERY).getValue());
    assertEquals(0, properties.getValue(DocUiSource.USE_FRIENDLY_DOCS).getValue());
    assertEquals(1, properties.getValue(DocUiSource.INCLUDE_PARAMETERS).getValue());
    // With a config the domain may be left out; the query is then the bare name.
    assertEquals("sum", queryProperties(new DocUiSource(new UiService(), new UiConfigLike() {
    }, "sum", null)).getValue(DocUiSource.QUERY).getValue());

    // A null name is refused at construction, even when a domain is given.
    assertThrows(NullPointerException.class, () -> new DocUiSource(new UiService(), null, null, "a"));
  }
}
