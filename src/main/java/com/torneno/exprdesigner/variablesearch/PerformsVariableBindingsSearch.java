package com.torneno.exprdesigner.variablesearch;

import java.util.List;

/**
 * Searcher provides a suggested list of matches for a given search
 *
 */
public interface PerformsVariableBindingsSearch {

  /**
   * Implementations may require a particular number of tokens, and may modify the list.
   */
  List<VariableBindingsSearchMatch> getMatches(final List<String> searchTokens);

}
