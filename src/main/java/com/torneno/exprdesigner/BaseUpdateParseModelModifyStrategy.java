/*
 * Replaces one node inside an eagerly parsed expression tree with a caller-supplied node, keeping
 * the replaced node's place and surrounding tokens. updateParseModel checks the parameters and
 * finds the target and its parent from a path relative to a root node. It copies the original's
 * element name, type, index, unlimited flag and absolute path onto the new node, then runs the
 * subclass hooks around indentation before the parent swaps in the new child. An empty path hands
 * the whole job to getNewRootParseModel. The static helpers re-tokenize token lists through a
 * balancer to detect keyword assignments and leading whitespace, and share one lazily fetched
 * ExpressionTokensService.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.appian.core.base.Postconditions;
import com.torneno.common.util.ToStringDeferrer;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.util.ExpressionTokensBalancer;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public abstract class BaseUpdateParseModelModifyStrategy extends UpdateParseModelStrategy.BaseUpdateParseModelStrategy {

  /**
   * Created on first use by getTokensService and shared by all instances; volatile so a value
   * assigned inside the lock is seen by threads that read it outside the lock.
   */
  private static volatile ExpressionTokensService tokensService = null;

  /**
   * Matches any single whitespace or newline token; used to measure the leading run of such tokens
   * in a prepended list.
   */
  private static final TokenTextTypeQuery WHITESPACE_OR_NEWLINE = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.WHITESPACE,
      TokenText.TokenTextType.NEWLINE);
  /**
   * Matches a functional token immediately followed by an assignment token, the pattern that marks
   * an explicit keyword in a node's prepended tokens.
   */
  protected static final TokenTextTypeQuery ASSIGNMENT = TokenTextTypeQuery.queryByConsecutiveTypes(
      TokenText.TokenTextType.FUNCTIONAL, TokenText.TokenTextType.ASSIGNMENT);

  private static final String INVALID_PATH = "Invalid path: %s";
  private static final String NEW_PARSE_MODEL_CANNOT_BE_EMPTY = "Parameter newParseModel cannot be empty for UPDATE operation.";
  private static final String INVALID_UPDATE_OPERATION = "Invalid UpdateParseModelOperation for UpdateParseModelReplaceStrategy: %s";

  @Override
  public EagerParseModel updateParseModel(final UpdateParseModelParameters parameters) {
    Preconditions.checkNotNull(parameters, "parameters input must not be null.");

    final UpdateParseModelOperation operation = parameters.getOperation();
    final EagerParseModel relativeRootParseModel = parameters.getRootNode();
    final Object[] relativePath = parameters.getPath();
    final EagerParseModel newModel = parameters.getUpdateNode();

    Preconditions.checkNotNull(newModel, NEW_PARSE_MODEL_CANNOT_BE_EMPTY);

    Preconditions.checkArgument(UpdateParseModelOperation.UPDATE.equals(operation) || UpdateParseModelOperation.REPLACE.equals(operation),
        INVALID_UPDATE_OPERATION, operation.getName());

    //Handle case where the path is null or empty, which means update the root node.
    if (relativePath == null || relativePath.length == 0) {
      return getNewRootParseModel(relativeRootParseModel, newModel);
    }

    // fullPath is the root's own path followed by the relative path, e.g. root path [a] and
    // relative path [b, 0] give [a, b, 0]; both the new node and parent.replaceChild receive it.
    Object[] relativeRootPath = relativeRootParseModel.getPath();
    Object[] fullPath = ArrayUtils.addAll(relativeRootPath, relativePath);
    EagerParseModel original = relativeRootParseModel.getSubParseModel(relativePath);
    Assume.notNull(original, INVALID_PATH, ToStringDeferrer.defer(fullPath));

    EagerParseModel parent = ParseModelUtils.getParentSubModel(relativeRootParseModel, relativePath);
    Assume.notNull(parent, INVALID_PATH, ToStringDeferrer.defer(relativeRootPath));

    // A generated node under a keyworded parent gets keyword tokens added to it before the hooks
    // below read its tokens.
    if(original.isGenerated() && parent.isKeyworded()) {
      addKeywordTokens(original, false);
    }

    /*
     * Carry the position within the parent over from the original node.
     */
    newModel.setElementName(original.getElementName());
    newModel.setElementType(original.getElementType());
    // The new node's path is placed under fullPath rather than copied from the original.
    newModel.prependParseModelPath(fullPath);
    newModel.setElementIndex(original.getElementIndex());
    newModel.setIsUnlimitedParam(original.isUnlimitedParam());

    // A literal's subtypes are recomputed from the parent and the slot's element name instead of
    // being kept from the caller's node.
    if (ParseModelNodeType.LITERAL.equals(newModel.getType())) {
      newModel.setSubtypes(ParseModelUtils.getLiteralSubtype(parent, newModel, original.getElementName()));
    }

    // Fixed order: configuration hook, prepended tokens, indentation (generated originals only),
    // then appended tokens, so indentation sits between the two token hooks.
    onPostParseModelConfig(parent, newModel, original);
    onPrependTokensFromOriginal(parent, newModel, original);

    if (parent != null && original.isGenerated()) {
      indentNewNode(parent, newModel, original);
    }

    onAppendTokensFromOriginal(parent, newModel, original);

    // When the parent is keyworded but its first non-generated child shows no explicit keyword,
    // each other non-generated sibling gets keyword tokens inserted after its leading whitespace.
    if (parent != null && parent.isKeyworded() && !childrenHaveExplicitKeywords(parent)) {
      prependKeywordToSiblings(parent, original);
    }

    if (parent != null) {
      parent.replaceChild(newModel, fullPath);
    }

    // Returns the relative root, which has been changed in place, not the new node.
    return Postconditions.ensureNotNull(relativeRootParseModel);
  }

  /**
   * Double-checked locking: the second null test inside the lock stops two threads that both saw
   * null from fetching the service twice.
   */
  private static ExpressionTokensService getTokensService() {
    if (tokensService == null) {
      synchronized(BaseUpdateParseModelModifyStrategy.class) {
        if (tokensService == null) {
          tokensService = ExpressionTokensService.service();
        }
      }
    }

    return tokensService;
  }

  protected abstract void onPostParseModelConfig(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original);

  protected abstract EagerParseModel getNewRootParseModel(EagerParseModel relativeRootParseModel, EagerParseModel newModel);

  /**
   * Decides from the first non-generated child alone, returning its result at once; a parent whose
   * children are all generated, or that has none, gives false.
   */
  private static boolean childrenHaveExplicitKeywords(final EagerParseModel parent) {
    final List<EagerParseModel> children = parent.getChildren();

    for(final EagerParseModel child : children) {
      if(child.isGenerated()) {
        continue;
      }

      return hasExplicitKeyword(child);
    }

    return false;
  }

  /**
   * Reads the node's prepended-token slot and looks for a functional token followed by an
   * assignment token anywhere in it.
   */
  protected static boolean hasExplicitKeyword(final EagerParseModel node) {
    final List<String> prependedTokens = node.getTokens().get(PREPENDED_TOKENS_IDX);
    final ParseModelTokenList parseModelTokens = getParseModelTokens(prependedTokens);
    return parseModelTokens.firstIndexOf(ASSIGNMENT) >= 0;
  }

  /**
   * Balances the raw tokens so they can be joined and re-tokenized as one string, then has the
   * balancer remove from the result the tokens it added.
   */
  protected static ParseModelTokenList getParseModelTokens(List<String> tokens) {
    final ExpressionTokensBalancer balancer = new ExpressionTokensBalancer(tokens);
    final ParseModelTokenList result = ParseModelUtils.getTokens(ParseModelUtils.joinTokens(balancer.getBalancedTokens()));
    balancer.undoAddedTokensOnEquivalent(result);
    return result;
  }

  protected abstract void onAppendTokensFromOriginal(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original);

  protected abstract void onPrependTokensFromOriginal(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original);

  /*
   * Find the index of the last non-generated node before the indicated sibling node. If there is no such node,
   * return -1. This is required when appending whitespace to a generated node.
   */
  private static int indexOfLastNonGeneratedChildBeforeSibling(final List<EagerParseModel> children,
      final EagerParseModel sibling) {
    // Tracks the latest non-generated index until the sibling is hit; e.g. children [A, G, S] with
    // A plain, G generated and S the sibling give 0. If the sibling is never found,
    // siblingNodeIndex stays -1 and the check below returns -1.
    int siblingNodeIndex = -1;
    int lastNonGeneratedIndex = -1;

    for (int i = 0; i < children.size(); i++) {
      final EagerParseModel current = children.get(i);

      if (current == sibling) {
        siblingNodeIndex = i;
        break;
      } else if (!current.isGenerated()) {
        lastNonGeneratedIndex = i;
      }
    }

    if (lastNonGeneratedIndex != -1 && lastNonGeneratedIndex < siblingNodeIndex) {
      return lastNonGeneratedIndex;
    } else {
      return -1;
    }
  }

  /**
   * Skips the replaced child and generated siblings; for every other sibling the keyword tokens go
   * right after its leading whitespace and newlines, so indentation stays first.
   */
  protected static void prependKeywordToSiblings(final EagerParseModel parent, final EagerParseModel child){
    for(EagerParseModel sibling : parent.getChildren()){
      if(sibling == child || sibling.isGenerated()){
        continue;
      }

      List<String> tokens = sibling.getPrependedTokens();
      addKeywordTokensAt(sibling, tokens, countWhitespaceOrNewlineTokens(tokens), false);
    }
  }

  /**
   * An empty list returns 0 without building a balancer; otherwise counts the unbroken leading
   * run, e.g. newline, whitespace, then a name gives 2.
   */
  protected static int countWhitespaceOrNewlineTokens(final List<String> prependedTokens){
    if(prependedTokens.size() == 0){
      return 0;
    }

    final ParseModelTokenList parseModelTokens = getParseModelTokens(prependedTokens);
    return parseModelTokens.takeWhile(WHITESPACE_OR_NEWLINE).size();
  }

  /**
   * Moves trailing whitespace from the last non-generated child before the sibling onto
   * tokensToAppendTo; with no such child nothing moves.
   */
  protected static void handleGeneratedNodeAppendedWhitespace(final EagerParseModel parent, final EagerParseModel sibling,
      final List<String> tokensToAppendTo) {
    final List<EagerParseModel> children = parent.getChildren();
    final int index = indexOfLastNonGeneratedChildBeforeSibling(children, sibling);

    if (index != -1) {
      final EagerParseModel lastChild = children.get(index);
      getTokensService().moveAppendedWhitespace(lastChild.getAppendedTokens(), tokensToAppendTo);
    }
  }
}
