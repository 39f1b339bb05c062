package com.torneno.exprdesigner.autosuggest;

import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.ExpressionSuggestion;

import java.util.List;

/**
 * The implementing classes take an expression and a partial expression at a capture point
 * and will provide suggestions for what could come next
 */
public interface AutoSuggestionProvider {
  /**
   * Lower values sort earlier. Site results come before portal, then feature flag, enum, control
   * panel, keyword and translation string results. The gaps of 50 leave room to insert new
   * priorities between them.
   */
  int SITE_AUTO_SUGGEST_PRIORITY = 50;
  int PORTAL_AUTO_SUGGEST_PRIORITY = 100;
  int FEATURE_FLAG_AUTO_SUGGEST_PRIORITY = 150;
  int RULE_INPUT_ENUM_SUGGESTION_PRIORITY = 200;
  int CONTROL_PANEL_AUTO_SUGGEST_PRIORITY = 250;
  int KEYWORD_AUTO_SUGGEST_PRIORITY = 300;
  int TRANSLATION_STRING_AUTO_SUGGEST_PRIORITY = 350;
  /**
   * The method we use to retrieve the suggestions.
   *
   * @param context a ServiceContext used in filtering the results based on user
   * @param text the text leading up to the capture point
   * @param captureType the CDT representing what should be captured next
   * @param parentFunctionCdtFullName the function in which this capture was done
   * @param suggestionSource where the capture is triggered from
   * @param expressionEditorContext the EE context types
   * @param partialToken partial token if there was text before the capture point
   */
  List<ExpressionSuggestion> getSuggestions(ServiceContext context,
                                            String text,
                                            TypedValue captureType,
                                            String parentFunctionCdtFullName,
                                            AutoSuggestSource suggestionSource,
                                            ExpressionEditorContext expressionEditorContext,
                                            String partialToken);

  /**
   * Determine whether or not this suggestion provider should be the only suggestion provider used.
   *
   * @param text the text leading up to the capture point
   * @param parentFunction the function in which this capture was done
   * @param autoSuggestSource where the capture is triggered from
   * @param partialToken partial token if there was text before the capture point
   * @return true if only this suggestion provider should be used; otherwise, false
   */
  default boolean isExclusive(String text, String parentFunction, AutoSuggestSource autoSuggestSource, String partialToken) {
    // Returning true makes this provider the only one consulted for the request, so other
    // providers' results are dropped.
    return false;
  }

  /**
   * The priority of the results from this provider, used to collate/sort suggestion lists.
   * A Lower number means the results should appear earlier and take a higher precedence.
   * This is a primary ordered sorting before the suggestion is appended to the list (in no particular order)
   */
  int priority();

  /**
   * By default we put the new suggestions on the FRONT of the list.
   * There are cases where we want to add the suggestions to the back.
   */
  default boolean shouldPrependSuggestions() {
    // Returning false appends this provider's suggestions to the back of the list instead of the
    // front.
    return true;
  }
}
