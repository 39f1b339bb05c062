/*
 * Adjusts the leading whitespace in the prepended and appended token string lists of a parse-model
 * tree. It either adds one indent unit to each line or trims a number of characters from each
 * line's leading whitespace. Each string list is turned into typed tokens, split into lines at
 * newline tokens, and then edited in place at matching positions, with a running count of inserted
 * or removed tokens that keeps positions aligned. indent() handles the root and then builds a new
 * indenter for each non-generated child, so the walk recurses down the tree; reduceIndent walks
 * getChildren recursively instead.
 */
package com.torneno.exprdesigner.util;

import static com.torneno.core.expr.TokenText.TokenTextType.ASSIGNMENT;
import static com.torneno.core.expr.TokenText.TokenTextType.FUNCTIONAL;
import static com.torneno.core.expr.TokenText.TokenTextType.NEWLINE;
import static com.torneno.exprdesigner.ParseModelUtils.count;
import static com.torneno.exprdesigner.ParseModelUtils.getTokens;
import static com.torneno.exprdesigner.ParseModelUtils.joinTokens;
import static com.google.common.base.Preconditions.checkArgument;

import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.TokenText.TokenTextType;
import com.torneno.exprdesigner.EagerParseModel;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelTokenList;
import com.torneno.exprdesigner.TokenTextTypeQuery;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Indents expression tokens.
 */
public class ExpressionTokensIndenter {

  private static final TokenTextTypeQuery OPEN_PAREN = TokenTextTypeQuery.queryByAnyTypes(TokenTextType.OPEN_PAREN);
  private static final String NEW_LINE = "\n";
  private static final TokenTextTypeQuery IS_WHITESPACE = TokenTextTypeQuery.queryByAnyTypes(TokenTextType.WHITESPACE);
  private static final TokenTextTypeQuery NOT_NEWLINE = TokenTextTypeQuery.queryByAnyTypes(TokenTextType.NEWLINE).negate();
  /**
   * Built from the consecutive pair FUNCTIONAL then ASSIGNMENT; its negation bounds how far
   * indentPrependedTokens looks for newlines.
   */
  private static final TokenTextTypeQuery IS_ASSIGNMENT = TokenTextTypeQuery.queryByConsecutiveTypes(FUNCTIONAL, ASSIGNMENT);
  private static final TokenTextTypeQuery IS_NOT_ASSIGNMENT = IS_ASSIGNMENT.negate();
  private static final TokenTextTypeQuery COMMENT = TokenTextTypeQuery.queryByAnyTypes(TokenTextType.COMMENT);
  /**
   * Used with removeWhile in getIndentationTokens, so leading tokens of the last line that are
   * none of whitespace, comment, assignment or open paren are dropped before the indentation is
   * read.
   */
  private static final TokenTextTypeQuery NOT_COMMENT_NOR_WHITESPACE_NOR_ASSIGNMENT_NOR_PARENS = 
      IS_WHITESPACE.or(COMMENT).or(IS_ASSIGNMENT).or(OPEN_PAREN).negate();

  
  private static final String DEFAULT_INDENT = "  ";
  /**
   * A character count of 2, which matches how reduceIndent trims whitespace character by
   * character.
   */
  public static final int DEFAULT_INDENT_AMOUNT = DEFAULT_INDENT.length();

  private final ParseModel root;
  /**
   * Only the root honours this; indentChildNode always builds child indenters with false.
   */
  private boolean prependNewLine;
  private String indent;
  /**
   * When non-empty, added as a token after appended tokens that end in a newline, so the line that
   * closes this node gets this indentation.
   */
  private String lastLineIndentation;
  /**
   * Overrides readRootIndentation as the closing-line indentation given to the last child.
   */
  private String customIndentForLastLine;


  public ExpressionTokensIndenter(ParseModel root) {
    this(root, DEFAULT_INDENT, false);
  }

  public ExpressionTokensIndenter(ParseModel root, String indent, boolean prependNewLine) {
    // The root's token lists are edited in place by the indent and reduce methods, not copied.
    this.indent = indent;
    this.root = root;
    this.prependNewLine = prependNewLine;
  }

  public void setIndent(String indent) {
    this.indent = indent;
  }

  public void indentLastAppendedLine(String lastLineIndentation) {
    this.lastLineIndentation = lastLineIndentation;
  }

  public void indentLastAppendedLineOnLastChild(String customIndentForLastLine) {
    this.customIndentForLastLine = customIndentForLastLine;
  }

  public static String readIndentation(EagerParseModel node) {
    return new ExpressionTokensIndenter(node).readRootIndentation();
  }

  public String readRootIndentation() {
    // Only the last line of the prepended tokens matters: getIndentationTokens keeps the tokens
    // after the final newline and drops any leading tokens that are not whitespace, comment,
    // assignment or open paren. If the first survivor is whitespace, it is returned. For example,
    // a last line starting with four spaces yields those four spaces.
    List<String> prependedTokens = root.getPrependedTokens();
    if (prependedTokens.size() > 0) {
      ExpressionTokensBalancer tokensBalancer = new ExpressionTokensBalancer(prependedTokens);
      String prependedExpr = joinTokens(tokensBalancer.getBalancedTokens());
      ParseModelTokenList tokens = getTokens(prependedExpr);
      tokens = getIndentationTokens(tokens);
      String indent = "";
      if (tokens.size() > 0 && tokens.peek().isWhitespace()) {
        indent = tokens.peek().toString();
      }
      return indent;
    }
    return "";
  }

  /**
   * Reduce indent for the root node and all of its children.
   */
  public void reduceIndent(int indentLevelToReduce) {
    reduceIndent(root, indentLevelToReduce, true);
  }

  private static void reduceIndent(ParseModel node, int indentLevelToReduce, boolean isRoot) {
    // Checked at every level of the recursion. Zero returns at once, so the tree is left
    // untouched.
    checkArgument(indentLevelToReduce >= 0, "Cannot reduce indent using a negative value.");
    if (indentLevelToReduce == 0) {
      return;
    }
    reduceNodeIndent(node, indentLevelToReduce, isRoot);
    reduceChildrenIndent(node, indentLevelToReduce);
  }


  private static void reduceNodeIndent(ParseModel node, int indentToReduceBy, boolean isRoot) {
    // isRoot is also passed as isFirstLine: the root's first prepended line is trimmed as well,
    // while a child's prepended tokens are trimmed only if they hold a newline token, and then its
    // first line is skipped.
    reducePrependedIndent(node, indentToReduceBy, isRoot, isRoot);
    reduceAppendedIndent(node, indentToReduceBy);
  }

  private static void reduceChildrenIndent(ParseModel<ParseModel> node, int indentToReduceBy) {
    // Walks getChildren, while indent() walks getNonGeneratedChildren, so a reduction can reach
    // children that indenting did not touch.
    for (ParseModel child : node.getChildren()) {
      reduceIndent(child, indentToReduceBy, false);
    }
  }

  public void reduceRootPrependedIndent(int reducedIndent) {
    reduceRootPrependedIndent(reducedIndent, false);
  }

  public void reduceRootPrependedIndent(int reducedIndent, boolean isFirstLine) {
    reducePrependedIndent(root, reducedIndent, true, isFirstLine);
  }

  private static void reducePrependedIndent(ParseModel node, int reducedIndent, boolean isRoot, boolean isFirstLine) {
    List<String> prependedTokens = node.getPrependedTokens();
    // contains compares whole strings, so this needs a token exactly equal to "\n".
    if (prependedTokens.size() > 0 && (isFirstLine || prependedTokens.contains(NEW_LINE))) {
      reduceTokensIndent(reducedIndent, prependedTokens, isRoot);
    }
  }

  public void reduceRootAppendedIndent(int reducedIndent) {
    reduceAppendedIndent(root, reducedIndent);
  }

  private static void reduceAppendedIndent(ParseModel node, int reducedIndent) {
    List<String> tokenStringList = node.getAppendedTokens();
    if (tokenStringList.size() > 0) {
      ParseModelTokenList tokenTextList = toParseModelTokenList(tokenStringList);
      // Tokens before the first newline share a line with the node's last text, so they are not
      // trimmed; that index becomes the offset that maps sublist positions back to the string
      // list.
      int indexOfFirstNewline = tokenTextList.getIndexOfByType(NEWLINE);

      if (indexOfFirstNewline >= 0) {
        ParseModelTokenList indentableTokenList = tokenTextList.removeFirst(indexOfFirstNewline);
        // The sublist starts with the newline token itself, so the skipped first line is just that
        // newline and every later line is trimmed.
        reduceTokensIndent(reducedIndent, tokenStringList, indentableTokenList, indexOfFirstNewline, false);
      }

    }
  }

  private static void reduceTokensIndent(int reducedIndent, List<String> textTokens, boolean reduceFirstLineIndent) {
    reduceTokensIndent(reducedIndent, textTokens, toParseModelTokenList(textTokens), 0, reduceFirstLineIndent);
  }

  /**
   * Reduce the leading whitespace of each line until there is no line left
   * @param offset how many tokens in textTokens precede the first token of originalTokens
   */
  private static void reduceTokensIndent(
      int reducedIndent, List<String> textTokens, ParseModelTokenList originalTokens, int offset, boolean reduceFirstLineIndent) {
    ParseModelTokenList remainingTokens = originalTokens;
    // Starts at minus the offset so that indexOf minus this gives the string-list position. For
    // example, with offset 3, nothing removed yet, and the whitespace at sublist index 2, the
    // target is index 5. Each token removed later shifts the following targets down by one.
    int removedTokenCount = -offset;
    // When false, the first line is skipped whatever it holds. A line made only of a newline also
    // clears the flag and is never trimmed.
    boolean skipLine = !reduceFirstLineIndent;

    // keep going while there is something to read
    while (!remainingTokens.isEmpty()) {

      // Takes tokens up to and including the next newline, so each chunk is one line plus its line
      // break.
      ParseModelTokenList lineTokens = remainingTokens.takeWhileInclusive(NOT_NEWLINE);

      // advance token pointer
      remainingTokens = remainingTokens.removeFirst(lineTokens.size());

      if (!lineTokens.isNewLine() && !skipLine) {
        //grab the first token off the line
        TokenText firstLineToken = lineTokens.peek();
        if (firstLineToken.isWhitespace()) {
          int firstLineTokenIndex = originalTokens.indexOf(firstLineToken) - removedTokenCount;
          String reducedIndentWhitespace = getReducedIndentLevel(reducedIndent, firstLineToken.toString());
          // Whitespace that is fully used up is removed instead of being left as an empty token,
          // which is why removedTokenCount must grow.
          if (reducedIndentWhitespace.isEmpty()) {
            textTokens.remove(firstLineTokenIndex);
            removedTokenCount++;
          } else {
            textTokens.set(firstLineTokenIndex, reducedIndentWhitespace);
          }
        }
      } else {
        skipLine = false;
      }

    }
  }
  
  private static String getReducedIndentLevel(int reducedIndent, String whitespace) {
    // Trims by character count, so a tab counts as one. For example, six spaces reduced by 2 leave
    // four spaces, while two spaces reduced by 2 give "" and the token is removed.
    int whitespaceLength = whitespace.length();
    if (whitespaceLength > reducedIndent) {
      return whitespace.substring(reducedIndent, whitespaceLength);
    }
    return "";
  }

  public void indent() {
    // The root goes first, because getLastAppendedLineIndentationForLastChild reads the root's
    // prepended tokens after they have been indented.
    indentRootNode();
    indentChildren();
  }

  private void indentChildren() {
    List<ParseModel> children = root.getNonGeneratedChildren();
    int size = children.size();
    for (int i = 0; i < size; i++) {
      ParseModel child = children.get(i);
      boolean isLastChild = (i == size - 1);
      // Only the last child gets a closing-line indentation. The others get null, which
      // indentAppendedTokens skips through Strings.isNullOrEmpty.
      String lastAppendedLineIndentation = isLastChild ? getLastAppendedLineIndentationForLastChild() : null;
      indentChildNode(child, false, lastAppendedLineIndentation);
    }
  }

  private String getLastAppendedLineIndentationForLastChild() {
    if (customIndentForLastLine != null) {
      return customIndentForLastLine;
    } else {
      return readRootIndentation();
    }
  }

  private void indentChildNode(ParseModel node, boolean prependNewLine, String lastAppendedLineIndentation) {
    // The child shares this indent but never prepends a newline, and its customIndentForLastLine
    // stays null, so its own last child falls back to the child's readRootIndentation.
    ExpressionTokensIndenter indenter = new ExpressionTokensIndenter(node, indent, false);
    indenter.indentLastAppendedLine(lastAppendedLineIndentation);
    indenter.indent();
  }

  private void indentRootNode() {
    indentPrependedTokens(root.getPrependedTokens(), prependNewLine);
    indentAppendedTokens(root.getAppendedTokens());
  }

  private void indentPrependedTokens(List<String> prependedTokens, boolean prependNewLine) {
    if (prependedTokens.size() > 0) {
      ParseModelTokenList original = toParseModelTokenList(prependedTokens);
      // Newlines are counted only before the first assignment match. With none, and no forced
      // newline, the node sits on its parent's line and is left as it is.
      int newLineCount = original.takeWhile(IS_NOT_ASSIGNMENT).countByType(NEWLINE);
      if (newLineCount == 0 && !prependNewLine) {
        return;
      }
      if (indent.length() > 0) {
        indentTokens(prependedTokens, original);
        // A trailing newline means the node's own text starts a new line, which also needs the
        // indent.
        if (original.getLast().isNewline()) {
          prependedTokens.add(indent);
        }
      }
      if (newLineCount == 0 && prependNewLine) {
        // This is inserted after the first line was indented. For example, with an indent of two
        // spaces, ["x"] becomes ["  ", "x"] and then ["\n", "  ", "x"].
        prependedTokens.add(0, NEW_LINE);
      }
    } else if (prependNewLine) {
      // Empty prepended tokens with a forced newline become ["\n", indent].
      prependedTokens.add(NEW_LINE);
      if (indent.length() > 0) {
        prependedTokens.add(indent);
      }
    }

  }

  private void indentTokens(List<String> stringTokenList, ParseModelTokenList tokenTextList) {
    indentTokens(stringTokenList, tokenTextList, 0);
  }


  /**
   * Indent tokens on newLines until there is no new line left
   * @param offset how many tokens in tokenStringList precede the first token of tokenTextList
   */
  private void indentTokens(List<String> tokenStringList, ParseModelTokenList tokenTextList, int offset) {
    int tokensAdded = offset;
    ParseModelTokenList remainingTokens = tokenTextList;
    // keep going while there is something to read
    while (!remainingTokens.isEmpty()) {

      ParseModelTokenList lineTokens = remainingTokens.takeWhileInclusive(NOT_NEWLINE);

      // advance token pointer
      remainingTokens = remainingTokens.removeFirst(lineTokens.size());

      if (!lineTokens.isNewLine()) {
        //grab the first token off the line
        TokenText firstLineToken = lineTokens.peek();
        // tokensAdded starts at the offset and grows with each inserted token, keeping typed-token
        // positions aligned with the string list.
        int firstLineTokenIndex = tokenTextList.indexOf(firstLineToken) + tokensAdded;
        if (firstLineToken.isWhitespace()) {
          // Existing whitespace is extended, for example "  " plus a two-space indent gives "
          // ", so no token is added.
          String newIndent = firstLineToken.toString() + indent;
          tokenStringList.set(firstLineTokenIndex, newIndent);
        } else {
          tokenStringList.add(firstLineTokenIndex, indent);
          tokensAdded++;
        }
      }

    }
  }

  public static ParseModelTokenList toParseModelTokenList(List<String> tokenList) {
    ExpressionTokensBalancer tokensBalancer = new ExpressionTokensBalancer(tokenList);
    String balancedExpr = joinTokens(tokensBalancer.getBalancedTokens());
    ParseModelTokenList original = getTokens(balancedExpr);
    // Callers index the string list with positions from this result, so they depend on it keeping
    // one typed token per input string.
    tokensBalancer.undoAddedTokensOnEquivalent(original);
    return original;
  }

  private void indentAppendedTokens(List<String> tokenList) {
    // Appended tokens with no "\n" token stay on the node's last line, so there is nothing to
    // indent.
    if (indent.length() == 0 || tokenList.size() == 0 || count(tokenList, NEW_LINE) == 0) {
      return;
    }
    ParseModelTokenList original = toParseModelTokenList(tokenList);
    int indexOfFirstNewline = original.getIndexOfByType(NEWLINE);
    ParseModelTokenList indentableTokens = original.removeFirst(indexOfFirstNewline);
    // The sublist starts at the first newline; that newline-only line is skipped by indentTokens,
    // and each later line gains the indent.
    indentTokens(tokenList, indentableTokens, indexOfFirstNewline);

    if(!Strings.isNullOrEmpty(lastLineIndentation) && original.getLast().isNewline()) {
      tokenList.add(lastLineIndentation);
    }
  }

  private static ParseModelTokenList getIndentationTokens(ParseModelTokenList tokens) {
    // Reversing, taking while not newline and reversing back leaves the tokens after the final
    // newline, in their original order.
    tokens = tokens.reverse();
    tokens = tokens.takeWhile(NOT_NEWLINE);
    tokens = tokens.reverse();
    tokens = tokens.removeWhile(NOT_COMMENT_NOR_WHITESPACE_NOR_ASSIGNMENT_NOR_PARENS);
    return tokens;
  }

}
