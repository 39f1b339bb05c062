package com.torneno.exprdesigner.variablesearch;

import com.torneno.core.expr.Domain;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsNameFormatter;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a variable bindings search result. Contains
 * all the necessary information to produce:
 * - a human and expression-readable label
 * - an insertable expression for the label
 *
 */
public final class VariableBindingsSearchMatch implements Comparable<VariableBindingsSearchMatch> {
  private static final char BANG = '!';
  private static final char DOT = '.';
  private static final char SINGLE_QUOTE = '\'';

  private static final int FOLLOWS_OTHER_MATCH = 1;
  private static final int PRECEDES_OTHER_MATCH = -1;

  private Domain domain;
  private String label;
  private boolean startsWithSearchTerm;
  // Index path of this search label.
  private String[] indexPath;

  public static VariableBindingsSearchMatch createStartsWithMatch(final Domain domain,
      final String[] indexPath) {
    return create(domain, indexPath, true);
  }

  public static VariableBindingsSearchMatch createContainsMatch(final Domain domain,
      final String[] indexPath) {
    return create(domain, indexPath, false);
  }

  private static VariableBindingsSearchMatch create(final Domain domain, final String[] indexPath,
      final boolean startWithSearchTerm) {
    // The label is built once from indexPath. The array is stored without a copy, so later changes
    // to it would affect size and getIdentifier but not the label.
    final String label = generateMatchLabelWithoutDomain(indexPath);
    return new VariableBindingsSearchMatch(domain, label, indexPath, startWithSearchTerm);
  }

  /**
   * Generates the label to display for the match by joining the display names
   * of the index path with dots.
   */
  private static String generateMatchLabelWithoutDomain(final String[] indexPath) {
    final List<String> labelList = Lists.newArrayList();
    for (final String index : indexPath) {
      labelList.add(VariableBindingsNameFormatter.formatDisplayName(index));
    }
    return StringUtils.join(labelList, DOT);
  }

  private VariableBindingsSearchMatch(final Domain domain, final String label,
      final String[] indexPath, final boolean startWithSearchTerm) {
    this.domain = domain;
    this.label = label;
    this.indexPath = indexPath;
    this.startsWithSearchTerm = startWithSearchTerm;
  }

  public int size() {
    return indexPath.length;
  }

  /**
   * Compare terms, first by if they are matching starting with search term or only contain,
   * then by index path size, then by label.
   *
   */
  @Override
  public int compareTo(final VariableBindingsSearchMatch o) {
    // Sorts starts-with matches first, then shallower paths, then labels with domain compared
    // ignoring case. When compared against null, this match sorts after it.
    if (o == null) {
      return FOLLOWS_OTHER_MATCH;
    } else if (startsWithSearchTerm != o.startsWithSearchTerm) {
      // Let the expression that STARTS WITH the search term take priority
      return startsWithSearchTerm ? PRECEDES_OTHER_MATCH : FOLLOWS_OTHER_MATCH;
    } else if (!indexPathSizesMatch(o)) {
      return compareUsingIndexPathSize(o);
    } else {
      return compareIndexPath(o);
    }
  }

  /**
   * Returns the label, prefixed with the domain unless excludeDomain is set.
   */
  public String getLabel(final boolean excludeDomain) {
    if (excludeDomain) {
      return label;
    }
    return getLabelWithDomain();
  }

  /**
   * Returns the label of this match prefixed with its domain.
   */
  private String getLabelWithDomain() {
    // Make sure that the domain that we put in is added before any escaped portion
    // so if needed the domain is merged with the escaped portion of the expression key
    // (note how the single quote is the first character)
    if (label.charAt(0) == SINGLE_QUOTE && label.indexOf(DOT) >= 0) {
    	return SINGLE_QUOTE + domain.getDomainName() + BANG + label.substring(1, label.length());
    }
    else {
    	return domain.getDomainName() + BANG + label;
    }
  }

  /**
   * Built from the raw index path, not the label, with each part formatted as an expression name.
   * With the domain included, "pv!a" is formatted as a whole with the flag true, then ".b" and so
   * on are appended.
   */
  public String getIdentifier(final boolean excludeDomain) {
    final StringBuilder stringBuilder = new StringBuilder();
    if (excludeDomain) {
      stringBuilder.append(VariableBindingsNameFormatter.formatExpressionableName(indexPath[0],
        false));
    } else {
      final String domainTerm = domain.getDomainName() + BANG + indexPath[0];
      //first token may have domain.
      stringBuilder.append(VariableBindingsNameFormatter.formatExpressionableName(domainTerm, true));
    }
    for (int i = 1; i < indexPath.length; i++) {
      stringBuilder.append(DOT);
      stringBuilder.append(VariableBindingsNameFormatter.formatExpressionableName(indexPath[i], false));
    }
    return stringBuilder.toString();
  }

  /**
   * The domain is included, so equal paths from different domains are ordered by domain name.
   */
  private int compareIndexPath(final VariableBindingsSearchMatch other) {
    return this.getLabelWithDomain().compareToIgnoreCase(other.getLabelWithDomain());
  }

  /**
   * Matches that are fewer levels deep come first.
   */
  private int compareUsingIndexPathSize(final VariableBindingsSearchMatch o) {
    // This is only called when the sizes differ, so it never returns 0.
    if (size() < o.size()) {
      return PRECEDES_OTHER_MATCH;
    }
    return FOLLOWS_OTHER_MATCH;
  }

  private boolean indexPathSizesMatch(final VariableBindingsSearchMatch o) {
    return size() == o.size();
  }
}
