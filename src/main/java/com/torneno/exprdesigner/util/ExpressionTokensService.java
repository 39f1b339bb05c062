/*
 * Edits expression token string lists in place through one shared instance. The lists are turned
 * into typed tokens with a balancer, and trailing runs of whitespace and newline tokens are read
 * from the end. Those runs can be removed, or moved to another list, merging plain whitespace into
 * that list's last whitespace token. A general move takes the longest run matching a query from
 * either end of one list and adds it to either end of another.
 */
package com.torneno.exprdesigner.util;

import static com.torneno.core.expr.TokenText.TokenTextType.NEWLINE;
import static com.torneno.core.expr.TokenText.TokenTextType.WHITESPACE;
import static com.torneno.exprdesigner.ParseModelUtils.getTokens;

import com.torneno.exprdesigner.ParseModelTokenList;
import com.torneno.exprdesigner.TokenTextTypeQuery;

import java.util.List;

public class ExpressionTokensService {

  private static final char CARRIAGE_RETURN_CHAR = '\r';
  private static final char TAB_CHAR = '\t';
  private static final char WHITESPACE_CHAR = ' ';

  private static final ExpressionTokensService INSTANCE = new ExpressionTokensService();

  private final TokenTextTypeQuery IS_NEWLINE_OR_WHITESPACE =
      TokenTextTypeQuery.queryByAnyTypes(NEWLINE, WHITESPACE);

  private ExpressionTokensService() {
  }

  public static ExpressionTokensService service() {
    return INSTANCE;
  }


  /**
   * Transform a List of tokens to its "semantic" balanced version, and returns it as a ParseModelTokenList.<br/>
   * This will not modify the given list.
   */
  public ParseModelTokenList toTokenList(List<String> tokens) {
    ExpressionTokensBalancer tokensBalancer = new ExpressionTokensBalancer(tokens);
    // Passes the balanced token list straight to getTokens, without joining it into one string
    // first.
    ParseModelTokenList result = getTokens(tokensBalancer.getBalancedTokens());
    tokensBalancer.undoAddedTokensOnEquivalent(result);
    return result;
  }

  public void moveAppendedWhitespace(List<String> sourceTokens, List<String> destTokens) {
    // Each moved token matches one removal from the end of sourceTokens, since the run was read
    // from that end.
    List<String> appendedWhitespace = getAppendedTokensByQuery(sourceTokens, IS_NEWLINE_OR_WHITESPACE);
    int whitespaceTokenIndex = destTokens.size() - 1;

    // Merging is allowed only while the destination's last token is whitespace. The first token
    // that cannot merge, such as one holding '\n' (not counted by isExpressionsWhitespace), stops
    // merging for the rest of the run. For example, a destination ending " " plus a source run "
    // ", "\n", "  " gives "  " then "\n" and "  " as separate tokens.
    boolean canAppendWhitespaceToLastToken = destTokens.size() > 0 && isExpressionsWhitespace(destTokens.get(whitespaceTokenIndex));
    for (String token : appendedWhitespace) {
      if (canAppendWhitespaceToLastToken && isExpressionsWhitespace(token)) {
        // combine whitespace in consecutive tokens
        destTokens.set(whitespaceTokenIndex, destTokens.get(whitespaceTokenIndex).concat(token));
      } else {
        // stop trying to combine whitespace
        canAppendWhitespaceToLastToken = false;
        destTokens.add(token);
      }
      sourceTokens.remove(sourceTokens.size() - 1);
    }
  }

  public void removeAppendedWhitespace(List<String> sourceTokens) {
    // Only the number of trailing whitespace and newline tokens is used; the loop drops that many
    // strings from the end.
    for (String remove : getAppendedTokensByQuery(sourceTokens, IS_NEWLINE_OR_WHITESPACE)) {
      sourceTokens.remove(sourceTokens.size() - 1);
    }
  }

  public void moveTokensByQuery(
      List<String> sourceTokens,
      boolean takeFromEnd,
      List<String> destTokens,
      boolean addToEnd,
      TokenTextTypeQuery query) {
    moveTokensByQuery(sourceTokens, takeFromEnd, destTokens, addToEnd, query, false);
  }

  public void moveTokensByQuery(
      List<String> sourceTokens,
      boolean takeFromEnd,
      List<String> destTokens,
      boolean addToEnd,
      TokenTextTypeQuery query,
      boolean inclusive) {

    ParseModelTokenList tokens = toTokenList(sourceTokens);
    if (takeFromEnd) {
      // Reversing lets takeWhile read from the end, and the removed run is reversed back so the
      // destination keeps the source's order.
      tokens = tokens.reverse();
    }

    ParseModelTokenList removedTokens =
        (inclusive) ? tokens.takeWhileInclusive(query) : tokens.takeWhile(query);
    if (takeFromEnd) {
      removedTokens = removedTokens.reverse();
    }

    List<String> removedTokensAsList = removedTokens.toTextList();
    if (addToEnd) {
      destTokens.addAll(removedTokensAsList);
    } else {
      destTokens.addAll(0, removedTokensAsList);
    }
    int removedTokensLen = removedTokens.size();

    // The source is re-tokenized and shortened by the removed count from the same end; the
    // leftover tokens then replace its contents.
    tokens = toTokenList(sourceTokens);
    ParseModelTokenList leftoverTokens;

    if (takeFromEnd) {
      leftoverTokens = tokens.removeLast(removedTokensLen);
    } else {
      leftoverTokens = tokens.removeFirst(removedTokensLen);
    }

    sourceTokens.clear();
    sourceTokens.addAll(leftoverTokens.toTextList());
  }

  private List<String> getAppendedTokensByQuery(List<String> tokenList, TokenTextTypeQuery query) {
    ParseModelTokenList tokens = toTokenList(tokenList);
    tokens = tokens.reverse();
    tokens = tokens.takeWhile(query);
    tokens = tokens.reverse();
    return tokens.toTextList();
  }


  public static boolean isExpressionsWhitespace(String token) {
    // Accepts only carriage return, tab and space, so a string containing '\n' returns false.
    for (int i = 0; i < token.length(); i++) {
      char charAt = token.charAt(i);
      switch (charAt) {
        case CARRIAGE_RETURN_CHAR:
        case TAB_CHAR:
        case WHITESPACE_CHAR:
          continue;
        default:
          return false;
      }
    }
    return true;
  }

}
