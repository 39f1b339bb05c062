/*
 * Carries the original node's leading layout over to the node that replaces it in a parse model.
 * Under a keyworded parent, the original's keyword tokens are reused: everything through the
 * assignment plus the whitespace after it, or a newly built keyword when the original had none.
 * Under any other parent, only the original's leading whitespace and newlines are reused. Unless
 * the original was generated, the new node is first re-indented to the original's indentation, and
 * any change this makes to its first token is undone. After that, a keyworded or function parent's
 * documented input type can replace the new node's subtypes.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.util.ExpressionTokensIndenter;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateParseModelReplaceStrategy extends BaseUpdateParseModelModifyStrategy {
  /**
   * Negation of the inherited ASSIGNMENT query; takeWhileInclusive with it yields the tokens up to
   * and including the first assignment match.
   */
  private static final TokenTextTypeQuery NOT_ASSIGNMENT = ASSIGNMENT.negate();
  /**
   * Keeps only the unbroken whitespace/newline run that directly follows the assignment.
   */
  private static final TokenTextTypeQuery IS_WHITESPACE_OR_NEWLINE = TokenTextTypeQuery.queryByAnyTypes(
      TokenText.TokenTextType.WHITESPACE, TokenText.TokenTextType.NEWLINE);

  /**
   * Shared reader used to look up a rule's documented input names and input types.
   */
  private final ExpressionDocumentationReader docService = ExpressionDocumentationReader.getExpressionDocumentationReader();

  @Override
  protected void onAppendTokensFromOriginal(EagerParseModel parent, EagerParseModel newNode, EagerParseModel original) {
    // With no parent nothing is adjusted; otherwise only generated originals have their appended
    // whitespace reconciled.
    if (parent != null && original.isGenerated()) {
      handleGeneratedNodeAppendedWhitespace(parent, original, newNode.getAppendedTokens());
    }
  }

  @Override
  protected void onPostParseModelConfig(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original) {
    // Only keyworded or function parents are checked against documented input names.
    if (parent.isKeyworded() || parent.isFunction()) {
      String ruleName = parent.getName();
      // Lower-cased here, and containsIgnoreCase also ignores case, so "Items" still matches a
      // documented "items".
      String ruleInputName = original.getElementName().toLowerCase();
      List<String> inputNames = Arrays.asList(docService.getInputNames(ruleName));

      if (containsIgnoreCase(inputNames, ruleInputName)) {
        // get(0) requires the parent to have at least one subtype; only the first one is used for
        // the type lookup.
        ParseModelNodeSubtype parentSubtype = parent.getSubtypes().get(0);
        Domain domain = parent.getDomain();
        Long ruleInputTypeId = docService.getInputType(parentSubtype, domain, ruleName, ruleInputName);

        // Subtypes change only in the list case of getReplacementSubtypes; otherwise the new
        // model's own subtypes are set back unchanged.
        newModel.setSubtypes(getReplacementSubtypes(ruleInputTypeId, newModel));
      }
    }
  }

  @Override
  protected EagerParseModel getNewRootParseModel(EagerParseModel oldRoot, EagerParseModel newRoot) {
    // The new root is returned as built; nothing is copied from the old root.
    return newRoot;
  }

  private static boolean containsIgnoreCase(List<String> inputNames, final String ruleInputName) {
    // Iterables.any stops at the first match and returns false for an empty name list.
    return Iterables.any(inputNames, new Predicate<String>() {
      @Override
      public boolean apply(String inputName) {
        return ruleInputName.equalsIgnoreCase(inputName);
      }
    });
  }

  private static List<ParseModelNodeSubtype> getReplacementSubtypes(Long inputTypeId, EagerParseModel newModel) {
    Type<Object> inputType = Type.getType(inputTypeId);

    // Both conditions are needed: a list-typed input alone, or a list node alone, leaves the
    // subtypes as they are.
    if (inputType.isListType() && newModel.isList()) {
      // For example, a list node passed to a list-typed input gets exactly one subtype, built from
      // that input's type id.
      return Arrays.asList(ParseModelNodeSubtype.fromTypeId(inputTypeId));
    }

    return newModel.getSubtypes();
  }

  @Override
  protected void onPrependTokensFromOriginal(EagerParseModel parent, EagerParseModel newNode, EagerParseModel original) {
    if (parent != null && parent.isKeyworded()) {
      List<String> newPrependedTokens = newNode.getPrependedTokens();
      // If the new node already starts with whitespace, the keyword's trailing whitespace is
      // dropped so the two don't double up; an empty prefix keeps it.
      boolean includeWhitespace = newPrependedTokens.isEmpty() || !(new TokenText(newPrependedTokens.get(0)).isWhitespace());
      List<String> originalKeywordTokens = getKeywordTokens(original, includeWhitespace);
      indentUsingIndentationFromOriginal(parent, newNode, original, originalKeywordTokens);
    } else {
      // Outside keyworded parents, no keyword is carried over; only the layout before the
      // original's first real token is kept.
      List<String> originalPrependedWhitespaceAndNewLines = getPrependedWhitespaceAndNewLines(original);
      indentUsingIndentationFromOriginal(parent, newNode, original, originalPrependedWhitespaceAndNewLines);
    }
  }

  /**
   * Re-indents newNode to match original (skipped for generated originals), then puts firstTokens
   * in front of newNode's prepended tokens. The two lists may merge whitespace at their join.
   */
  private static void indentUsingIndentationFromOriginal(
      EagerParseModel parent, EagerParseModel newNode, EagerParseModel original, List<String> firstTokens) {
    List<String> newPrependedTokens = newNode.getPrependedTokens();

    if (!original.isGenerated()) {
      // The first token is remembered so that whatever the indenter does to it can be reverted
      // afterwards.
      String firstTokenBeforeIndentation = null;
      if (newPrependedTokens.size() > 0) {
        firstTokenBeforeIndentation = newPrependedTokens.get(0);
      }

      String originalIndentation = ExpressionTokensIndenter.readIndentation(original);

      ExpressionTokensIndenter newNodeIndenter = new ExpressionTokensIndenter(newNode);
      newNodeIndenter.setIndent(originalIndentation);

      if (parent != null) {
        // With a parent, the new node's last appended line takes the parent's indentation.
        newNodeIndenter.indentLastAppendedLine(ExpressionTokensIndenter.readIndentation(parent));
      }

      newNodeIndenter.indentLastAppendedLineOnLastChild(originalIndentation);

      // Trigger the indentation
      newNodeIndenter.indent();

      if (newPrependedTokens.size() > 0) {
        String firstTokenAfterIndentation = newPrependedTokens.get(0);
        // Stays null when there was no prepended token before indenting, so nothing is undone in
        // that case.
        if (firstTokenBeforeIndentation != null && !firstTokenBeforeIndentation.equals(firstTokenAfterIndentation)) {
          undoIndentation(newPrependedTokens, firstTokenBeforeIndentation);
        }
      }
    }

    // For example, firstTokens [name, COLON, " "] and prepended [" ", x] become [name, COLON, "
    // ", x]: the two whitespace tokens merge into one.
    if (firstTokens.size() > 0) {
      if (newPrependedTokens.size() > 0) {
        combineConnectingWhitespace(firstTokens, newPrependedTokens);
      }
      newPrependedTokens.addAll(0, firstTokens);
    }
  }

  private static void combineConnectingWhitespace(List<String> left, List<String> right) {
    String firstTokenOfRightTokens = right.get(0);
    // The last token of left and the first token of right merge only when both are whitespace, and
    // right loses its first token.
    String lastTokenOfLeftTokens = left.get(left.size() - 1);
    if (ExpressionTokensService.isExpressionsWhitespace(lastTokenOfLeftTokens) &&
        ExpressionTokensService.isExpressionsWhitespace(firstTokenOfRightTokens)) {
      right.remove(0);
      left.set(left.size() - 1, lastTokenOfLeftTokens + firstTokenOfRightTokens);
    }
  }

  private static void undoIndentation(List<String> indentedTokens, String firstTokenBeforeIndentation) {
    // A whitespace first token was changed in place, so it is restored; any other first token was
    // pushed back by an inserted token, which is removed.
    if (ExpressionTokensService.isExpressionsWhitespace(firstTokenBeforeIndentation)) {
      // Just replace the first token (whitespace)
      indentedTokens.set(0, firstTokenBeforeIndentation);
    } else {
      // Remove the first token, because it was added as part of the indentation (as it is not all whitespace)
      indentedTokens.remove(0);
    }
  }

  private static List<String> getKeywordTokens(EagerParseModel fromModel, boolean includeWhitespace) {
    List<String> prependedTokens = fromModel.getPrependedTokens();
    ParseModelTokenList parseModelTokens = getParseModelTokens(prependedTokens);
    // Negative when the original has no assignment; getKeywordTokens then builds the keyword from
    // the element name.
    int keywordIndex = parseModelTokens.firstIndexOf(ASSIGNMENT);
    List<String> keywordTokens = getKeywordTokens(fromModel, parseModelTokens, keywordIndex);

    if (!includeWhitespace) {
      // Both branches of the helper always return at least one token, so the last element exists.
      TokenText lastKeywordToken = new TokenText(keywordTokens.get(keywordTokens.size() - 1));
      if (lastKeywordToken.isWhitespace()) {
        keywordTokens.remove(keywordTokens.size() - 1);
      }
    }

    return keywordTokens;
  }

  private static List<String> getKeywordTokens(EagerParseModel original, ParseModelTokenList tokens, int keywordIndex) {
    List<String> result;

    if (keywordIndex >= 0) {
      ParseModelTokenList assignmentTokens = tokens.takeWhileInclusive(NOT_ASSIGNMENT);
      // Drops every token through the end of the assignment match. For example, a match starting
      // at index 1 that spans 2 types drops the first 3 tokens.
      ParseModelTokenList whitespaceAndNewLinesAfterAssignment = tokens.removeFirst(keywordIndex + ASSIGNMENT.typesCount());
      whitespaceAndNewLinesAfterAssignment = whitespaceAndNewLinesAfterAssignment.takeWhile(IS_WHITESPACE_OR_NEWLINE);

      ParseModelTokenList resultTokens = assignmentTokens.copy();

      if (whitespaceAndNewLinesAfterAssignment.size() > 0) {
        resultTokens.addAll(whitespaceAndNewLinesAfterAssignment);
      } else {
        // With no layout after the assignment, a single space keeps the keyword apart from the
        // value.
        resultTokens.add(new TokenText(" "));
      }

      result = resultTokens.toTextList();
    } else {
      result = new ArrayList<String>();
      // With no assignment present, a keyword is built as whitespace, element name, COLON and
      // whitespace.
      addKeywordTokens(original, result);
    }

    return result;
  }

  private static List<String> getPrependedWhitespaceAndNewLines(EagerParseModel originalParseModel) {
    List<String> prependedTokens = originalParseModel.getPrependedTokens();
    List<String> prependedWhitespaceAndNewLines = new ArrayList<String>();
    for (int i = 0; i < prependedTokens.size(); i++) {
      String token = prependedTokens.get(i);
      TokenText tokenText = new TokenText(token);
      // The run ends at the first comment or at any token that is neither a newline nor
      // whitespace. It is empty if the first token is already such a token.
      if (tokenText.isComment() || (!tokenText.isNewline() && !tokenText.isWhitespace())) {
        break;
      } else {
        prependedWhitespaceAndNewLines.add(token);
      }
    }
    return prependedWhitespaceAndNewLines;
  }
}
