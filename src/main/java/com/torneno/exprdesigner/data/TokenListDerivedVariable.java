package com.torneno.exprdesigner.data;

import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;

/**
 * Splits the tokens of a variable reference (no whitespace, comments or assignment) into the
 * token naming the variable and the indexing tokens that follow it.
 */
final class TokenListDerivedVariable {
  private final TokenText variable;
  private final TokenList indexing = new TokenList();

  private TokenListDerivedVariable(TokenList tokens) {
    variable = tokens.peek();
    for (int i = 1; i < tokens.size(); i++) {
      indexing.add(tokens.get(i));
    }
  }

  static TokenListDerivedVariable create(TokenList tokens) {
    return new TokenListDerivedVariable(tokens);
  }

  /**
   * The first token, or null when there are no tokens.
   */
  TokenText getVariable() {
    return variable;
  }

  /**
   * The field accessors and bracketed indices after the name, as written.
   */
  TokenList getIndexing() {
    return indexing;
  }
}
