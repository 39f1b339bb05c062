/*
 * Checks how AutoSuggestImpl merges suggestions from several providers, using two stubs. Params
 * lists parameter names for a fixed set of parent functions. Locals lists local variables that
 * match the partial token, and it claims exclusivity once the keyword carries the local domain.
 * The tests show the effect of prepending, of exclusivity and of the cap at
 * AutoSuggest.BATCH_SIZE.
 */
package com.torneno.exprdesigner.autosuggest;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.API;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.ExpressionSuggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class AutoSuggestImplTest {
  /** Suggests the parameters of the function the capture point is in. */
  static class Params implements AutoSuggestionProvider {
    /**
     * When true, this provider's suggestions are placed before those of Locals, as the first two
     * assertions of the test show.
     */
    private final boolean prepend;

    Params(boolean prepend) {
      this.prepend = prepend;
    }

    @Override
    public List<ExpressionSuggestion> getSuggestions(ServiceContext context, String text, TypedValue captureType,
        String parentFunction, AutoSuggestSource source, ExpressionEditorContext eeContext, String partialToken) {
      List<ExpressionSuggestion> suggestions = new ArrayList<>();
      // The parent function name is looked up in a fixed map, so any other function, or null, adds
      // nothing.
      for (String param : Map.of("a!textField", List.of("label", "value"), "fn!if", List.of("condition"))
          .getOrDefault(parentFunction, List.of())) {
        suggestions.add(new ExpressionSuggestion(param));
      }
      return suggestions;
    }

    @Override
    public int priority() {
      return 100;
    }

    @Override
    public boolean shouldPrependSuggestions() {
      return prepend;
    }
  }

  /** Suggests local variables named like the partial token; the only provider once "local!" is typed. */
  static class Locals implements AutoSuggestionProvider {
    private final List<String> names = new ArrayList<>(List.of("total"));

    Locals() {
      // The names v0 to v24 give 25 matches for the partial token "v"; the batch test relies on
      // them.
      for (int i = 0; i < 25; i++) {
        names.add("v" + i);
      }
    }

    @Override
    public List<ExpressionSuggestion> getSuggestions(ServiceContext context, String text, TypedValue captureType,
        String parentFunction, AutoSuggestSource source, ExpressionEditorContext eeContext, String partialToken) {
      List<ExpressionSuggestion> suggestions = new ArrayList<>();
      for (String name : names) {
        // The domain is stripped from the partial token before the prefix match, so "local!t"
        // matches "total", and a null token matches nothing.
        if (partialToken != null && name.startsWith(AutoSuggestDomainUtils.dropDomain(partialToken))) {
          suggestions.add(new ExpressionSuggestion("local!" + name));
        }
      }
      return suggestions;
    }

    @Override
    public int priority() {
      return 200;
    }

    @Override
    public boolean isExclusive(String text, String parentFunction, AutoSuggestSource source, String keyword) {
      // The provider is exclusive only when the keyword uses the local domain; a quoted "'local!"
      // does not count.
      return AutoSuggestDomainUtils.isUsingDomain(keyword, Domain.LOCAL);
    }
  }

  /**
   * Unwraps the typed result into an ExpressionSuggestion array and keeps only the names, in
   * order.
   */
  private static List<String> names(TypedValue result) {
    List<String> names = new ArrayList<>();
    for (ExpressionSuggestion suggestion : (ExpressionSuggestion[]) API.typedValueToValue(result).getValue()) {
      names.add(suggestion.getName());
    }
    return names;
  }

  @Test
  void providersAreCollatedByPriorityPlacementAndExclusivity() {
    ServiceContext sc = new ServiceContext();
    // The text ends inside a textField call at "value: t", and the closed concat call before it
    // does not change the parent, so Params gives label and value and Locals gives local!total.
    String text = "a!textField(label: concat(\"a\", \"b\"), value: t";
    assertEquals(Arrays.asList("label", "value", "local!total"),
        names(new AutoSuggestImpl(List.of(new Locals(), new Params(true))).getSuggestions(sc, text, null)));
    assertEquals(Arrays.asList("local!total", "label", "value"),
        names(new AutoSuggestImpl(List.of(new Locals(), new Params(false))).getSuggestions(sc, text, null)));

    AutoSuggest autoSuggest = new AutoSuggestImpl(List.of(new Params(true), new Locals()));
    // "if" reaches Params as "fn!if", the key it lists condition under, so the parent name arrives
    // with its domain.
    assertEquals(Arrays.asList("condition"), names(autoSuggest.getSuggestions(sc, "if(x, ", null)));
    // The cursor text ends in local!t, so Locals is exclusive and Params' condition does not
    // appear.
    assertEquals(Arrays.asList("local!total"), names(autoSuggest.getSuggestions(sc, "if(local!t", null, "if(local!t)",
        AutoSuggestSource.fromKey("tokenClick"), ExpressionEditorContext.ANY, null, "jane")));
    // An unclosed quoted name after a domain is a partial token too, so Locals alone is asked.
    assertEquals(Arrays.asList(), names(autoSuggest.getSuggestions(sc, "if(x, local!'t", null)));
    // All 25 v names match, and the result is cut to BATCH_SIZE, starting at v0 in the provider's
    // own order.
    List<String> batch = names(autoSuggest.getSuggestions(sc, "a!textField(value: local!v", null));
    assertEquals(AutoSuggest.BATCH_SIZE, batch.size());
    assertEquals("local!v0", batch.get(0));
  }
}
