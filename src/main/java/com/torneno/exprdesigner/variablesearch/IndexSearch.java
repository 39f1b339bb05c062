/*
 * Completes a dotted path such as order.customer.na. The first token names a variable, the middle
 * tokens are walked as fields with an indexer, and the fields of the type reached are matched
 * against the last token. For each collection, getStartingExpression finds the variable and
 * getPossibleMatches walks the path, leaving pathIndexer at the end position. The inherited
 * matchSearchTerm then consults that indexer through the two overridden checks, so these calls
 * must run in this order.
 */
package com.torneno.exprdesigner.variablesearch;

import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.data.DatatypeFieldMap;
import com.torneno.exprdesigner.data.DatatypeFieldsCache;
import com.torneno.exprdesigner.data.FiniteDatatypeIndexer;
import com.torneno.exprdesigner.data.VariablePickerTypeFilter;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.exprdesigner.presentation.VariableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * Provides a search within the given variableCollections that indexes from a named variable
 * through the given tokens and matches the fields there against the last search token.
 */
public final class IndexSearch extends SingleLevelSearch {

  private static final List<String> NO_MATCHES = ImmutableList.of();

  private static DatatypeFieldsCache datatypeFieldsCache = DatatypeFieldsCache.getInstance();
  /**
   * Rebuilt for each collection whose variable matches the first token. It holds the position
   * reached by the middle tokens until the match checks have run.
   */
  private FiniteDatatypeIndexer pathIndexer = null;

  private IndexSearch(final VariableCollection[] variableCollections,
    final VariablePickerTypeFilter typeFilter) {
    this.variableCollections = variableCollections;
    this.typeFilter = typeFilter;
  }

  public static IndexSearch create(final VariableCollection[] variableCollections,
    final VariablePickerTypeFilter typeFilter) {
    return new IndexSearch(variableCollections, typeFilter);
  }

  @Override
  public List<VariableBindingsSearchMatch> getMatches(final List<String> searchTokens) {
    final List<VariableBindingsSearchMatch> matches = Lists.newArrayList();
    for (final VariableCollection variableCollection : variableCollections) {
      final VariableSignature startingExpression = getStartingExpression(searchTokens, variableCollection);
      final List<String> possibleMatches = getPossibleMatches(searchTokens, startingExpression);
      matches.addAll(matchSearchTerm(searchTokens, variableCollection.getDomain(),
        possibleMatches));
    }

    return matches;
  }

  @Override
  protected boolean possibleMatchStartsWith(final String possibleMatch, final String searchTerm) {
    // Besides passing the text test, a candidate must be a field that the indexer can index to
    // from its current position.
    return super.possibleMatchStartsWith(possibleMatch, searchTerm) && pathIndexer.canIndexToField(possibleMatch);
  }

  @Override
  protected boolean possibleMatchContains(final String possibleMatch, final String searchTerm) {
    return super.possibleMatchContains(possibleMatch, searchTerm) && pathIndexer.canIndexToField(possibleMatch);
  }

  private List<String> getPossibleMatches(final List<String> tokens, final VariableSignature startingExpression) {

    if (startingExpression != null) {
      final Type matchingDatatype = startingExpression.getType();
      pathIndexer = new FiniteDatatypeIndexer(matchingDatatype.getDatatype());

      // Only the tokens between the first and the last are walked as fields. With tokens [order,
      // customer, na], only customer is indexed, and any step the indexer rejects yields no
      // candidates.
      for (int i = 1; i < tokens.size() - 1; i++) {
        if (!pathIndexer.canIndexToField(tokens.get(i))) {
          return NO_MATCHES;
        } else {
          pathIndexer.indexTo(tokens.get(i));
        }
      }

      // Candidates come from the field map of the type reached. The indexer's in-list flag is
      // passed to the type filter, so fields under a list are judged as list elements.
      if (pathIndexer.canIndexIntoCurrentType()) {
        final boolean isInsideList = pathIndexer.isIndexingIntoList();
        final DatatypeFieldMap fieldMap = datatypeFieldsCache.getDatatypeFieldMap(pathIndexer.getDatatypeAtCurrentIndex().getId());
        final List<String> matches = Lists.newArrayList();
        for (final Map.Entry<String, Long> entry: fieldMap.getProperties()) {
          if (typeFilter.accepts(entry.getValue(), isInsideList)) {
            matches.add(entry.getKey());
          }
        }

        return matches;
      }
    }
    return NO_MATCHES;
  }

  /**
   * Updates the first token to match the case of the variable signature.
   */
  private VariableSignature getStartingExpression(final List<String> tokens, final VariableCollection variableCollection) {
    for (final VariableSignature expression : variableCollection.getVariables()) {
      // Names compare without regard to case, and the first hit wins. Its exact spelling is
      // written back into the caller's token list, so index paths built later use the variable's
      // real case.
      if (expression.getName().equalsIgnoreCase(tokens.get(0))) {
        tokens.set(0, expression.getName());
        return expression;
      }
    }
    return null;
  }

}
