package com.torneno.exprdesigner;

import static com.appian.core.base.Postconditions.ensure;
import static com.appian.core.base.Postconditions.ensureNotNull;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.Lists.newArrayList;

import com.appian.core.base.Assume;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.DeferredArgumentLiteral;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.exprdesigner.exception.InvalidFunctionException;
import com.torneno.exprdesigner.util.UnlimitedParameterReader;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Reads the children of one Tree node and matches them to keywords. Keywords come from the node
 * itself or from the documentation reader, and the documentation ones are kept for reuse.
 */
public class TreeNodeBodyReader {
  private static final String CHOOSE_FN = "choose";

  private static final String NODE_INDEX_OUT_OF_BOUNDS = "Found node index (%s) is greater than the number of inputs (%s)";

  private static final String NODE_IS_NOT_TREE_EVALUABLE = "Precondition failure: node instanceof TreeEvaluable, was false for node [%s]";
  private static final String NODE_DOES_NOT_HAVE_CHILDREN = "The current node [%s] does not have children.";

  private Tree node;
  /**
   * Filled by whichever getAllNodeKeywords overload runs first. Later calls return it unchanged,
   * even when they pass a different reader or domain.
   */
  private String[] allNodeKeywords;

  public TreeNodeBodyReader(Tree node) {
    checkNotNull(node, "Parameter node should not be null.");
    this.node = node;
  }

  /**
   * @return True if the current node has children. False otherwise.
   */
  public boolean hasChildren() {
    return node.getBody() != null && node.getBody().length > 0;
  }

  /**
   * Tells if any child of the current node is a deferred argument.
   *
   * @return True if at least one child of the current node is a deferred argument. False
   * otherwise.
   */
  public boolean hasDeferredArgument() {
    if (!hasChildren()) {
      return false;
    }

    for (Tree child : node.getBody()) {
      if (child instanceof DeferredArgumentLiteral) {
        return true;
      }
    }

    return false;
  }

  /**
   * Gets the keyword for the given child. The explicit keywords of the node are used when
   * all of them are present, otherwise the keywords come from the documentation reader.
   *
   * @param docService The documentation reader to use.
   * @param child The child for which we want to get the keyword.
   * @return The keyword for the given child.
   * @throws IllegalArgumentException if the child is not in the body of the current node.
   */
  public String getKeywordForChild(ExpressionDocumentationReader docService, Tree child) {
    checkNotNull(child, "Parameter node should not be null.");
    checkState(node instanceof TreeEvaluable, String.format(NODE_IS_NOT_TREE_EVALUABLE, node));

    TreeEvaluable evaluableNode = (TreeEvaluable) node;
    // Converting the one-based index to an array position.
    int nodeIndex = getIndexForChild(child) - 1;
    if (nodeIndex < 0) {
      throw new IllegalArgumentException(String.format("The child %s does not exist in the body of the node %s", child, node));
    }

    String[] inputNames = evaluableNode.getKeywords();
    // The node's own keywords are used only when every entry is non-empty. An array missing even
    // one name is replaced as a whole by the documented names.
    if (isEmptyOrHasEmptyItem(inputNames)) {
      inputNames = getAllNodeKeywords(docService);
    }

    Assume.notNull(inputNames, "No input names found for node: " + node);
    // The documented names can be shorter than the body when a function takes unlimited
    // parameters. Each position maps to the name of the parameter that absorbs the extra children.
    switch (getUnlimitedParameterPosition(docService)) {
      case NONE:
        Assume.that(inputNames.length > nodeIndex, String.format(NODE_INDEX_OUT_OF_BOUNDS, nodeIndex, inputNames.length));
        return ensureNotNull(inputNames[nodeIndex]);
      case ALL:
        // Every child shares the single repeated parameter name.
        return inputNames[0];
      case FIRST:
        // With 5 children and 3 names, paramDifference is 2. Indexes 0 to 2 get inputNames[0],
        // index 3 gets inputNames[1] and index 4 gets inputNames[2].
        int paramDifference = node.getBody().length - inputNames.length;
        if (nodeIndex <= paramDifference) {
          return inputNames[0];
        }
        return inputNames[nodeIndex - paramDifference];
      case LAST:
        // With 3 names, every index from 2 upward gets inputNames[2].
        if (nodeIndex >= inputNames.length - 1) {
          return inputNames[inputNames.length - 1];
        }
        return inputNames[nodeIndex];
      default:
        throw new UnsupportedOperationException("There are no functions in this category.");
    }
  }

  public UnlimitedParameterPosition getUnlimitedParameterPosition(ExpressionDocumentationReader docService) {
    TreeNodeReader reader = TreeNodeReader.create(node);
    UnlimitedParameterReader unlimitedParameterReader = new UnlimitedParameterReader(docService);
    return unlimitedParameterReader.getUnlimitedParameterPosition(reader.getCallableDomain(), reader.getNodeName());
  }

  /**
   * Checks if the given array is empty or contains an empty item.
   *
   * @param values the array we want to check.
   * @return True it the given array is empty or contains an empty item. False otherwise.
   */
  private static boolean isEmptyOrHasEmptyItem(String[] values) {
    if (values == null || values.length == 0) {
      return true;
    }

    for (String value : values) {
      if (Strings.isNullOrEmpty(value)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Gets all the keywords for the current node.
   * Cache version
   *
   * @param docService The documentation reader to use.
   * @return All the keywords for the current node.
   */
  public String[] getAllNodeKeywords(ExpressionDocumentationReader docService) {
    checkNotNull(docService, "Parameter docService should not be null.");

    // The documented keywords are looked up once per reader.
    if (allNodeKeywords == null) {
      TreeNodeReader reader = TreeNodeReader.create(node);
      String functionName = reader.getNodeName();
      allNodeKeywords = fixupSpecialFunctionInputNames(functionName, docService.getInputNames(functionName));
    }

    return ensureNotNull(allNodeKeywords);
  }

  /**
   * Gets all the keywords for the current node.
   * Cache version
   *
   * @param docReader The documentation reader to use.
   * @param domain    The domain of the current node.
   * @return All the keywords for the current node.
   */
  public String[] getAllNodeKeywords(ExpressionDocumentationReader docReader, Domain domain) {
    checkNotNull(docReader, "Parameter docService should not be null.");
    checkNotNull(domain, "Parameter domain should not be null.");

      // When the cache is already set, the domain is neither checked nor used.
      if (allNodeKeywords == null) {
        TreeNodeReader reader = TreeNodeReader.create(node);
        String functionName = reader.getNodeName();

      if (Domain.SYS.equals(domain)) {
        allNodeKeywords = docReader.getSystemRuleInputNames(functionName);
      } else if (Domain.FN.equals(domain)) {
        allNodeKeywords = fixupSpecialFunctionInputNames(functionName, docReader.getInputNames(functionName));
      } else if (Domain.RULE.equals(domain)) {
        allNodeKeywords = docReader.getUserRuleInputNames(functionName);
      } else {
        throw new InvalidFunctionException(functionName);
      }
    }

    return ensureNotNull(allNodeKeywords);
  }

  /**
   * Drops one of the input names of the load, with and choose functions: the second one
   * for load and with, the third one for choose.
   *
   * @param functionName the name of the current node's function.
   * @param inputNames   the inputs provided by the docReader.
   * @return The inputNames (keywords) array of this function without the dropped value.
   */
  private static String[] fixupSpecialFunctionInputNames(String functionName, String[] inputNames) {
    if (isWithFnOrLoadFn(functionName)) {
      // For load and with, the first and third documented names are kept. For choose, the first
      // two are kept. Both results have two entries.
      Assume.that(inputNames.length == 3);
      return new String[] { inputNames[0], inputNames[2] };
    }
    if (isChooseFn(functionName)) {
      Assume.that(inputNames.length == 3);
      return new String[] { inputNames[0], inputNames[1] };
    }
    return inputNames;
  }

  private static boolean isChooseFn(String functionName) {
    return CHOOSE_FN.equalsIgnoreCase(functionName);
  }

  private static boolean isWithFnOrLoadFn(String functionName) {
    return "load".equalsIgnoreCase(functionName) || "with".equalsIgnoreCase(functionName);
  }

  public boolean doesChildHaveExplicitKeyword(Tree child) {
    checkState(node instanceof TreeEvaluable, String.format(NODE_IS_NOT_TREE_EVALUABLE, node));
    TreeEvaluable evaluableNode = (TreeEvaluable) node;
    // Converting the one-based index to an array position.
    int nodeIndex = getIndexForChild(child) - 1;
    String[] explicitKeywords = evaluableNode.getKeywords();
    // A child counts as explicit when its position holds a non-empty entry of the explicit keywords
    // array. A null array means no child has one, and a child not in the body has none.
    return explicitKeywords != null && nodeIndex >= 0 && nodeIndex < explicitKeywords.length
        && !Strings.isNullOrEmpty(explicitKeywords[nodeIndex]);
  }

  /**
   * Gets the one-based index that corresponds to the current child node.
   *
   * @param child The child whose index is defined on its parent.
   * @return The one-based index (starts at 1) that corresponds to the current child node. Returns "-1" if the child is not contained by the node.
   */
  public int getIndexForChild(Tree child) {
    checkNotNull(child, "Parameter child should not be null.");
    checkNotNull(node.getBody(), "node.getBody() should not be null.");
    checkState(node.getBody().length > 0, String.format(NODE_DOES_NOT_HAVE_CHILDREN, node));

    // Using 1 based indexes
    int actualIndex = ArrayUtils.indexOf(node.getBody(), child);
    int oneBasedIndex = (actualIndex >= 0) ? (actualIndex + 1) : -1;
    ensure(oneBasedIndex == -1 || oneBasedIndex >= 1);
    return oneBasedIndex;
  }

  /**
   * Searches for the first child that has the same keyword.
   *
   * @param keyword  The keyword we are looking for.
   * @param keywords The keywords of the node, in the order of its children.
   * @return The child that has the given keyword. Null otherwise.
   */
  public Tree getChildForKeyword(String keyword, String[] keywords) {
    checkArgument(!Strings.isNullOrEmpty(keyword), "Parameter keyword shouldn't be null or empty.");
    checkNotNull(keywords, "Parameter keywords should not be null.");

    Tree[] explicitChildren = node.getBody() == null ? new Tree[0] : node.getBody();
    // keywords[i] must name explicitChildren[i]. Extra trailing keywords belong to absent children
    // and are never returned.
    Assume.that(explicitChildren.length <= keywords.length, "There should not be more explicit children than keywords.");

    for (int i = 0; i < explicitChildren.length; i++) {
      // Matching ignores case, and the first matching position wins.
      if (keyword.equalsIgnoreCase(keywords[i])) {
        return explicitChildren[i];
      }
    }

    return null;
  }

  /**
   * Tells if the given Tree is the last child of the current node.
   *
   * @param child The child we want to check if it is last.
   * @return True if the child is the last of the current node (by order of child index). Returns false otherwise.
   */
  public boolean isLastChild(Tree child) {
    checkNotNull(child, "Parameter child should not be null.");
    Tree[] children = node.getBody();
    Assume.that(children != null && children.length > 0, String.format(NODE_DOES_NOT_HAVE_CHILDREN, node));

    // Compares by identity, so an equal but distinct Tree is not treated as the last child.
    return children[children.length - 1] == child;
  }

  /**
   * Gets the keywords array of this node which, when compared to
   * the signature keywords, do not exist in the signature.
   *
   * @return A subsets of the keywords array with unexisting keywords.
   */
  public String[] getNonMatchingKeywords(String[] signatureInputNames) {
    checkNotNull(signatureInputNames, "Parameter signatureInputNames should not be null.");
    Assume.that(node instanceof TreeEvaluable, "node instanceof TreeEvaluable should be true");

    String[] result = new String[] {};

    if (hasChildren()) {
      TreeEvaluable evaluableNode = (TreeEvaluable) node;
      // A node with children but no explicit keywords fails in toLowerCase with a
      // NullPointerException.
      String[] explicitKeywords = evaluableNode.getKeywords();

      // Comparing lowercased values so the match ignores case
      Collection<String> signature = Collections.unmodifiableList(Arrays.asList(toLowerCase(signatureInputNames)));

      List<String> nonExistent = newArrayList(toLowerCase(explicitKeywords));
      // removeAll drops every occurrence of a signature name. A non-matching keyword given twice
      // stays twice in the result.
      nonExistent.removeAll(signature);
      result = getMatchingIgnoreCase(explicitKeywords, nonExistent);
    }

    return ensureNotNull(result);
  }

  /**
   * Gets the cased strings from the source that match the given lowercased strings.
   *
   * @param originalValues   The array that we want to get the cased values.
   * @param lowerCaseValues The values we want to match from originalValues ignoring case.
   * @return The cased version of the given values based on the source array.
   */
  private static String[] getMatchingIgnoreCase(String[] originalValues, List<String> lowerCaseValues) {
    final String[] matching = new String[lowerCaseValues.size()];
    List<String> lowerCaseOriginalValues = newArrayList(toLowerCase(originalValues));

    for (int i = 0; i < matching.length; i++) {
      // indexOf finds the first occurrence, so keywords that differ only in case all take the
      // casing of the first one.
      int originalIndex = lowerCaseOriginalValues.indexOf(lowerCaseValues.get(i));
      matching[i] = originalValues[originalIndex];
    }

    return matching;
  }

  private static String[] toLowerCase(String[] values) {
    checkNotNull(values, "Parameter values should not be null.");
    String[] result = new String[values.length];

    for (int i = 0; i < values.length; i++) {
      // A null item throws a NullPointerException. Lowercasing uses the default locale.
      result[i] = values[i].toLowerCase();
    }

    return result;
  }
}
