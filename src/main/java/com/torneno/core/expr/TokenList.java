package com.torneno.core.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A list of tokens. The helpers below use only size, get and iterator, so that subclasses which
 * keep their elements elsewhere (views) inherit them unchanged.
 */
public class TokenList extends ArrayList<TokenText> {

  public TokenList() {
  }

  /** The first token, or null when the list is empty. */
  public TokenText peek() {
    return size() == 0 ? null : get(0);
  }

  /** The last token; throws NoSuchElementException when the list is empty. */
  public TokenText getLast() {
    if (size() == 0) {
      throw new NoSuchElementException();
    }
    return get(size() - 1);
  }

  /** A new, modifiable list of the texts of the tokens. */
  public List<String> toTextList() {
    List<String> texts = new ArrayList<>();
    for (TokenText token : this) {
      texts.add(token.toString());
    }
    return texts;
  }

  /** The texts of the tokens joined together, i.e. the source they were lexed from. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (TokenText token : this) {
      sb.append(token);
    }
    return sb.toString();
  }
}
