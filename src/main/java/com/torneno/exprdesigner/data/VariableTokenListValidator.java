package com.torneno.exprdesigner.data;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;

/**
 * Tells whether tokens (no whitespace, comments or assignment) form a variable: a name, followed,
 * where indexing is allowed, only by ".field" accessors and balanced "[...]" indices.
 */
final class VariableTokenListValidator {
  private final boolean allowIndexing;

  VariableTokenListValidator(boolean allowIndexing) {
    this.allowIndexing = allowIndexing;
  }

  boolean validate(TokenList tokens) {
    if (tokens.isEmpty() || !isName(tokens.get(0)) || (!allowIndexing && tokens.size() > 1)) {
      return false;
    }
    int i = 1;
    while (i < tokens.size()) {
      String text = tokens.get(i).toString();
      if (Lex.Token.DOT.getText().equals(text) && i + 1 < tokens.size() && isName(tokens.get(i + 1))
          && ((Id) tokens.get(i + 1).getToken()).isDot()) {
        i += 2;
      } else if (Lex.Token.OPEN_BRACKET.getText().equals(text)) {
        i = afterClosingBracket(tokens, i);
        if (i < 0) {
          return false;
        }
      } else {
        return false;
      }
    }
    return true;
  }

  private static boolean isName(TokenText token) {
    return token.getToken() instanceof Id && !((Id) token.getToken()).getKey().isEmpty();
  }

  /**
   * The index after the bracket that closes the one at start, or -1 when it is never closed.
   */
  private static int afterClosingBracket(TokenList tokens, int start) {
    int depth = 0;
    for (int i = start; i < tokens.size(); i++) {
      String text = tokens.get(i).toString();
      if (Lex.Token.OPEN_BRACKET.getText().equals(text)) {
        depth++;
      } else if (Lex.Token.CLOSE_BRACKET.getText().equals(text) && --depth == 0) {
        return i + 1;
      }
    }
    return -1;
  }
}
