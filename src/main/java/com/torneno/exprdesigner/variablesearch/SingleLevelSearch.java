/*
 * Base for searches that match the last search token against a prepared list of candidate names
 * and return each hit as a starts-with or contains match with a full index path. Subclasses set
 * the collections and the type filter in their constructors and may narrow the two text checks.
 */
package com.torneno.exprdesigner.variablesearch;

import com.torneno.core.expr.Domain;
import com.torneno.exprdesigner.data.VariablePickerTypeFilter;
import com.torneno.exprdesigner.presentation.VariableCollection;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class SingleLevelSearch implements PerformsVariableBindingsSearch {

  VariableCollection[] variableCollections;
  VariablePickerTypeFilter typeFilter;

  protected List<VariableBindingsSearchMatch> matchSearchTerm(final List<String> searchTokens,
      final Domain searchDomain, final List<String> possibleMatches) {
    final int lastIndex = searchTokens.size() - 1;
    final String searchTerm = searchTokens.get(lastIndex);
    final List<VariableBindingsSearchMatch> matches = Lists.newArrayList();
    // The tokens are copied, and only the last slot is overwritten for each candidate. toArray
    // takes a fresh array every time, so earlier matches keep their own paths. With tokens [order,
    // cu], "customer" gives [order, customer] as a starts-with match and "recurring" gives [order,
    // recurring] as a contains match.
    final List<String> indexPath = new ArrayList<String>(searchTokens);

    for (final String possibleMatch : possibleMatches) {
      if (possibleMatchStartsWith(possibleMatch, searchTerm)) {
        indexPath.set(lastIndex, possibleMatch);
        final VariableBindingsSearchMatch match = VariableBindingsSearchMatch.createStartsWithMatch(
          searchDomain, indexPath.toArray(new String[0]));
        matches.add(match);
      } else if (possibleMatchContains(possibleMatch, searchTerm)) {
        indexPath.set(lastIndex, possibleMatch);
        final VariableBindingsSearchMatch match = VariableBindingsSearchMatch.createContainsMatch(
          searchDomain, indexPath.toArray(new String[0]));
        matches.add(match);
      }
    }

    return matches;
  }

  protected boolean possibleMatchStartsWith(final String possibleMatch,
    final String searchTerm) {
    return possibleMatch.toLowerCase().startsWith(searchTerm.toLowerCase());
  }

  protected boolean possibleMatchContains(final String possibleMatch,
    final String searchTerm) {
    return possibleMatch.toLowerCase().contains(searchTerm.toLowerCase());
  }
}
