package com.torneno.core.expr;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One token of an expression as the lexer found it: its kind, its source text exactly as written,
 * the value it stands for and where it starts in the lexed text.
 */
public class TokenText {

  /** The kinds of tokens. */
  public enum TokenTextType {
    WHITESPACE,
    NEWLINE,
    COMMENT,
    EQUALS,
    OPEN_PAREN,
    CLOSE_PAREN,
    OPEN_BRACE,
    CLOSE_BRACE,
    OPEN_BRACKET,
    CLOSE_BRACKET,
    COMMA,
    DOT,
    ASSIGNMENT,
    OPERATOR,
    FUNCTIONAL,
    STRING,
    NUMBER,
    UNKNOWN
  }

  private final TokenTextType type;
  private final String text;
  private final Object token;
  private final int beginIndex;

  TokenText(TokenTextType type, String text, Object token, int beginIndex) {
    this.type = type;
    this.text = text;
    this.token = token;
    this.beginIndex = beginIndex;
  }

  /**
   * A token made from raw text. The text is lexed; if it is exactly one token, this token gets that
   * kind and value, otherwise it is UNKNOWN. It has no position (begin index -1).
   */
  public TokenText(String text) {
    List<TokenText> tokens = new Lex(text, true).getTokens();
    TokenText single = tokens.size() == 1 ? tokens.get(0) : null;
    this.type = single == null ? TokenTextType.UNKNOWN : single.type;
    this.text = text;
    this.token = single == null ? null : single.token;
    this.beginIndex = -1;
  }

  public TokenTextType getTokenType() {
    return type;
  }

  /**
   * The value of the token: an Id for a name, the Lex.Token for punctuation and operators, the
   * String, Integer or Double of a literal, and null for whitespace, newlines and comments.
   */
  public Object getToken() {
    return token;
  }

  /** The tokens this token is made of; a lexer token is atomic, so this is just the token. */
  public List<TokenText> explode() {
    return Collections.singletonList(this);
  }

  /** The offset of the token in the text it was lexed from, or -1 if it was made from raw text. */
  public int getBeginIndex() {
    return beginIndex;
  }

  public boolean isWhitespace() {
    return type == TokenTextType.WHITESPACE;
  }

  public boolean isNewline() {
    return type == TokenTextType.NEWLINE;
  }

  public boolean isComment() {
    return type == TokenTextType.COMMENT;
  }

  /** The source text, or "" for a comment when comments are not included. */
  public String toString(boolean includeComments) {
    return !includeComments && isComment() ? "" : text;
  }

  /** The source text of the token, exactly as written. */
  @Override
  public String toString() {
    return text;
  }

  /**
   * Tokens are equal when kind, text and position agree, so two equal-looking tokens at different
   * places of one expression are told apart.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TokenText)) {
      return false;
    }
    TokenText other = (TokenText) o;
    return type == other.type && beginIndex == other.beginIndex && text.equals(other.text);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, text, beginIndex);
  }
}
