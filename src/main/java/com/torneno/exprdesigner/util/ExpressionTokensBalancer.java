/*
 * Pads a token list so its braces and its parentheses have equal counts, and can later strip that
 * padding again. Surplus opening tokens get matching closing tokens appended, and surplus closing
 * tokens get opening tokens prepended. The number added of each kind is kept in counters.
 * getBalancedTokens balances once and caches the result, and the undo methods use the counters to
 * remove the same number of tokens from the front and back.
 */
package com.torneno.exprdesigner.util;

import com.torneno.core.expr.Lex;
import com.torneno.exprdesigner.ParseModelUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionTokensBalancer {
  private static final String OPEN_BRACE = Lex.Token.OPEN_BRACE.getText();
  private static final String CLOSE_BRACE = Lex.Token.CLOSE_BRACE.getText();
  private static final String OPEN_PAREN = Lex.Token.OPEN_PAREN.getText();
  private static final String CLOSE_PAREN = Lex.Token.CLOSE_PAREN.getText();
  /**
   * A private copy, so balancing never changes the caller's list; getBalancedTokens hands out this
   * same list.
   */
  private List<String> tokens;
  private boolean balanced = false;
  /**
   * Set only by balanceTokens and zeroed by undoAddedTokens; the undo methods read them to know
   * how many tokens to strip.
   */
  private int addedOpenBraces = 0;
  private int addedOpenParens = 0;
  private int addedCloseBraces = 0;
  private int addedCloseParens = 0;

  public ExpressionTokensBalancer(List<String> tokens) {
    this.tokens = new ArrayList<String>(tokens);
  }

  public int getPrependedTokenCount() {
    return addedOpenBraces + addedOpenParens;
  }

  public int getAppendedTokenCount() {
    return addedCloseBraces + addedCloseParens;
  }

  private void clearTokenCount() {
    addedOpenBraces = 0;
    addedOpenParens = 0;
    addedCloseBraces = 0;
    addedCloseParens = 0;
  }

  /**
   * Balance the tokens provided in the constructor and return the balanced tokens. Save any changes for undo.
   */
  public List<String> getBalancedTokens() {
    // Repeat calls return the cached list, so padding is never added twice.
    if (balanced) {
      return tokens;
    }
    balanceTokens();
    balanced = true;
    return tokens;
  }

  /**
   * Remove any tokens previously added to balance the expression
   */
  public void undoAddedTokens() {
    // Does nothing unless balanced. Clearing the counters afterwards means a later balance starts
    // counting from zero.
    if (balanced) {
      balanced = false;
      undoAddedTokens(tokens);
      clearTokenCount();
    }
  }

  private <T> void undoAddedTokens(List<T> tokens) {
    // Remove previously added open braces and parentheses from the beginning
    int pendingOpenBraces = addedOpenBraces;
    int pendingOpenParens = addedOpenParens;
    // Removes matching open tokens found while scanning forward; i is decremented after each
    // removal so the element shifted into that index is checked too.
    for (int i = 0; pendingOpenBraces > 0 || pendingOpenParens > 0; i++) {
      if (i >= tokens.size()) {
        break;
      }
      T token = tokens.get(i);
      if (OPEN_BRACE.equals(token.toString())) {
          tokens.remove(i);
          --pendingOpenBraces;
          --i;
      } else if (OPEN_PAREN.equals(token.toString())) {
        tokens.remove(i);
        --pendingOpenParens;
        --i;
      }
    }

    // Remove previously added close braces and parentheses from the end
    int pendingCloseBraces = addedCloseBraces;
    int pendingCloseParens = addedCloseParens;
    // Scans backward from the end; no index adjustment is needed because removals only shift
    // elements already passed.
    for (int i = tokens.size() - 1; pendingCloseBraces > 0 || pendingCloseParens > 0; --i) {
      if (i < 0) {
        break;
      }

      T token = tokens.get(i);
      if (CLOSE_BRACE.equals(token.toString())) {
          tokens.remove(i);
          --pendingCloseBraces;
      } else if (CLOSE_PAREN.equals(token.toString())) {
          tokens.remove(i);
          --pendingCloseParens;
      }
    }
  }


  /**
   * Undo the added tokens to an provided list of equivalent tokens interface. This is useful so
   * that we can perform operations on our original token list, not the annotated tokens we needed
   * to produce as an artifact of this class.
   */
  public <T> void undoAddedTokensOnEquivalent(List<T> tokens) {
    // Uses the counters from the last balance, so call it before undoAddedTokens clears them;
    // before any balance it removes nothing.
    undoAddedTokens(tokens);
  }

  private void balanceTokens() {
    int openParensCount = ParseModelUtils.count(tokens, OPEN_PAREN);
    int closeParensCount = ParseModelUtils.count(tokens, CLOSE_PAREN);
    int openBracesCount = ParseModelUtils.count(tokens, OPEN_BRACE);
    int closeBracesCount = ParseModelUtils.count(tokens, CLOSE_BRACE);
    // Counts are taken before any padding is added. Braces are padded first, so prepended
    // parentheses end up in front of prepended braces and appended parentheses after appended
    // braces.
    balanceBraces(tokens, openBracesCount, closeBracesCount);
    balanceParens(tokens, openParensCount, closeParensCount);

    // Example: tokens f ( x give one open and zero close parens, so one ) is appended and
    // addedCloseParens becomes 1.
    if (openBracesCount > closeBracesCount) {
      addedCloseBraces += openBracesCount - closeBracesCount;
    } else {
      addedOpenBraces += Math.max(0, closeBracesCount - openBracesCount);
    }

    if (openParensCount > closeParensCount) {
      addedCloseParens += openParensCount - closeParensCount;
    } else {
      addedOpenParens += Math.max(0, closeParensCount - openParensCount);
    }
  }

  private static void balanceParens(List<String> textTokens, int openParenCount, int closeParenCount) {
    int neededOpenParens = openParenCount - closeParenCount;
    int neededCloseParens = closeParenCount - openParenCount;
    balanceTokens(textTokens, neededOpenParens, neededCloseParens, OPEN_PAREN, CLOSE_PAREN);
  }

  private static void balanceBraces(List<String> textTokens, int openBraceCount, int closeBraceCount) {
    int neededOpenBraces = openBraceCount - closeBraceCount;
    int neededCloseBraces = closeBraceCount - openBraceCount;
    balanceTokens(textTokens, neededOpenBraces, neededCloseBraces, OPEN_BRACE, CLOSE_BRACE);
  }

  /**
   * A positive open-minus-close difference appends that many closing tokens; a positive
   * close-minus-open difference prepends opening tokens. Equal counts add nothing.
   */
  private static void balanceTokens(List<String> textTokens, int neededOpenTokens, int neededCloseTokens, String open, String close) {
    if (neededOpenTokens > 0) {
      appendTokens(textTokens, close, neededOpenTokens);
    }

    if (neededCloseTokens > 0) {
      prependTokens(textTokens, open, neededCloseTokens);
    }
  }

  /**
   * Each insert goes at index 0, which shifts the whole list by one per added token.
   */
  private static void prependTokens(List<String> tokens, String token, int count) {
    while(count-- > 0) {
      tokens.add(0, token);
    }
  }

  private static <T> void appendTokens(List<T> tokens, T token, int count) {
    while(count-- > 0) {
      tokens.add(token);
    }
  }
}
