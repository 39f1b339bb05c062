/*
 * Finds top-level variables, across every supplied collection, whose names start with or contain
 * the single search token, without descending into fields. Each collection's variable names are
 * filtered by type and then passed to the inherited matchSearchTerm, which tags each match with
 * that collection's domain.
 */
package com.torneno.exprdesigner.variablesearch;

import com.torneno.exprdesigner.data.VariablePickerTypeFilter;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.exprdesigner.presentation.VariableCollection;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public final class DomainSearch extends SingleLevelSearch {

  private DomainSearch(final VariableCollection[] variableCollections,
    final VariablePickerTypeFilter typeFilter) {
    this.variableCollections = variableCollections;
    this.typeFilter = typeFilter;
  }

  public static DomainSearch create(final VariableCollection[] variableCollections,
    final VariablePickerTypeFilter typeFilter) {
    return new DomainSearch(variableCollections, typeFilter);
  }

  @Override
  public List<VariableBindingsSearchMatch> getMatches(final List<String> searchTokens) {
    // A token list of any other size fails here with IllegalArgumentException, before any
    // collection is read.
    Preconditions.checkArgument(searchTokens.size() == 1, "Domain search should only be "
      + "performed when one token is provided.");
    final List<VariableBindingsSearchMatch> matches = Lists.newArrayList();
    for (final VariableCollection variableCollection : variableCollections) {
      final List<String> possibleMatches = getPossibleMatches(variableCollection);
      matches.addAll(matchSearchTerm(searchTokens, variableCollection.getDomain(),
        possibleMatches));
    }

    return matches;
  }

  private List<String> getPossibleMatches(final VariableCollection variableCollection) {
    final List<String> possibleMatches = Lists.newArrayList();
    for (final VariableSignature variable : variableCollection.getVariables()) {
      // Passing false for the in-list flag tests each variable's type as it stands, not as an
      // element of an enclosing list. A rejected variable can never appear as a match.
      if (typeFilter.accepts(variable.getType().getTypeId(), false)) {
        possibleMatches.add(variable.getName());
      }
    }
    return possibleMatches;
  }
}
