package com.torneno.core.expr;

import com.torneno.core.expr.TokenText.TokenTextType;

/**
 * Splits expression text into tokens. Every character ends up in exactly one token, so joining the
 * token texts gives the text back, and lexing that joined text again gives the same tokens. At design
 * time whitespace, newlines and comments are kept as tokens; otherwise they are dropped. The lexer
 * never fails: a character it does not know becomes a one-character UNKNOWN token, and an
 * unterminated string, comment or quoted name runs to the end of the text as an UNKNOWN token.
 *
 * <p>Tokens: a newline is one "\n"; whitespace is a run of other blanks; a comment is
 * "/* ... *&#47;"; a name is [domain]!name or name, where a name is made of letters, digits, "_"
 * and "@" and does not start with a digit, or is quoted in single quotes with '' for a quote; a
 * string is in double quotes with "" for a quote; a number is digits with an optional fraction and
 * exponent; punctuation and operators are the {@link Token} texts, longest first.
 */
public class Lex {

  /** Punctuation and operators; the two-character ones come first, so the longest match wins. */
  public enum Token {
    NOT_EQUALS("<>", TokenTextType.OPERATOR),
    LESS_EQUAL("<=", TokenTextType.OPERATOR),
    GREATER_EQUAL(">=", TokenTextType.OPERATOR),
    OPEN_PAREN("(", TokenTextType.OPEN_PAREN),
    CLOSE_PAREN(")", TokenTextType.CLOSE_PAREN),
    OPEN_BRACE("{", TokenTextType.OPEN_BRACE),
    CLOSE_BRACE("}", TokenTextType.CLOSE_BRACE),
    OPEN_BRACKET("[", TokenTextType.OPEN_BRACKET),
    CLOSE_BRACKET("]", TokenTextType.CLOSE_BRACKET),
    COMMA(",", TokenTextType.COMMA),
    DOT(".", TokenTextType.DOT),
    ASSIGN(":", TokenTextType.ASSIGNMENT),
    EQUALS("=", TokenTextType.EQUALS),
    LESS("<", TokenTextType.OPERATOR),
    GREATER(">", TokenTextType.OPERATOR),
    PLUS("+", TokenTextType.OPERATOR),
    MINUS("-", TokenTextType.OPERATOR),
    TIMES("*", TokenTextType.OPERATOR),
    DIVIDE("/", TokenTextType.OPERATOR),
    POWER("^", TokenTextType.OPERATOR),
    CONCAT("&", TokenTextType.OPERATOR);

    private final String text;
    private final TokenTextType type;

    Token(String text, TokenTextType type) {
      this.text = text;
      this.type = type;
    }

    public String getText() {
      return text;
    }
  }

  private static final String COMMENT_START = "/*";
  private static final String COMMENT_END = "*/";

  private final String text;
  private final boolean designTime;
  private final TokenList tokens = new TokenList();
  private int pos;
  /** The last token that is not whitespace, a newline or a comment, to recognise field names. */
  private TokenText lastSignificant;

  public Lex(String expression, boolean designTime) {
    this.text = expression;
    this.designTime = designTime;
    while (pos < text.length()) {
      lexToken();
    }
  }

  public TokenList getTokens() {
    return tokens;
  }

  static boolean isNameChar(char c) {
    return c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '@');
  }

  private static boolean isNameStart(char c) {
    return isNameChar(c) && !Character.isDigit(c);
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isBlank(char c) {
    return c != '\n' && (Character.isWhitespace(c) || Character.isSpaceChar(c));
  }

  private char charAt(int i) {
    return i < text.length() ? text.charAt(i) : '\0';
  }

  private void lexToken() {
    int start = pos;
    char c = text.charAt(pos);
    if (c == '\n') {
      pos++;
      add(TokenTextType.NEWLINE, start, null);
    } else if (isBlank(c)) {
      while (pos < text.length() && isBlank(text.charAt(pos))) {
        pos++;
      }
      add(TokenTextType.WHITESPACE, start, null);
    } else if (text.startsWith(COMMENT_START, pos)) {
      int end = text.indexOf(COMMENT_END, pos + COMMENT_START.length());
      pos = end < 0 ? text.length() : end + COMMENT_END.length();
      add(end < 0 ? TokenTextType.UNKNOWN : TokenTextType.COMMENT, start, null);
    } else if (c == '"') {
      lexString(start);
    } else if (isDigit(c)) {
      lexNumber(start);
    } else if (isNameStart(c) || c == '\'' || (c == '!' && (isNameChar(charAt(pos + 1)) || charAt(pos + 1) == '\''))) {
      lexName(start);
    } else {
      lexPunctuation(start);
    }
  }

  private void lexString(int start) {
    StringBuilder value = new StringBuilder();
    pos++;
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      if (c != '"') {
        value.append(c);
      } else if (charAt(pos) == '"') {
        value.append('"');
        pos++;
      } else {
        add(TokenTextType.STRING, start, value.toString());
        return;
      }
    }
    add(TokenTextType.UNKNOWN, start, null);
  }

  private void lexNumber(int start) {
    boolean decimal = false;
    skipDigits();
    if (charAt(pos) == '.' && isDigit(charAt(pos + 1))) {
      decimal = true;
      pos++;
      skipDigits();
    }
    char e = charAt(pos);
    char afterE = charAt(pos + 1);
    if ((e == 'e' || e == 'E')
        && (isDigit(afterE) || ((afterE == '+' || afterE == '-') && isDigit(charAt(pos + 2))))) {
      decimal = true;
      pos += 2;
      skipDigits();
    }
    String number = text.substring(start, pos);
    Object value;
    if (decimal) {
      value = Double.valueOf(number);
    } else {
      try {
        value = Integer.valueOf(number);
      } catch (NumberFormatException tooBig) {
        value = Double.valueOf(number);
      }
    }
    add(TokenTextType.NUMBER, start, value);
  }

  private void skipDigits() {
    while (isDigit(charAt(pos))) {
      pos++;
    }
  }

  /** A name: a word, optionally followed by "!" and a word or quoted name; or a quoted name. */
  private void lexName(int start) {
    boolean terminated = true;
    if (text.charAt(pos) != '\'') {
      skipWord();
      if (charAt(pos) == '!') {
        pos++;
        if (charAt(pos) == '\'') {
          terminated = skipQuoted();
        } else {
          skipWord();
        }
      }
    } else {
      terminated = skipQuoted();
    }
    if (!terminated) {
      add(TokenTextType.UNKNOWN, start, null);
      return;
    }
    boolean field = lastSignificant != null && lastSignificant.getTokenType() == TokenTextType.DOT;
    add(TokenTextType.FUNCTIONAL, start, new Id(text.substring(start, pos), field));
  }

  private void skipWord() {
    while (pos < text.length() && isNameChar(text.charAt(pos))) {
      pos++;
    }
  }

  /** Skips a quoted name starting at pos; false if the closing quote is missing. */
  private boolean skipQuoted() {
    pos++;
    while (pos < text.length()) {
      if (text.charAt(pos++) == '\'') {
        if (charAt(pos) != '\'') {
          return true;
        }
        pos++;
      }
    }
    return false;
  }

  private void lexPunctuation(int start) {
    for (Token token : Token.values()) {
      if (text.startsWith(token.text, pos)) {
        pos += token.text.length();
        add(token.type, start, token);
        return;
      }
    }
    pos++;
    add(TokenTextType.UNKNOWN, start, null);
  }

  private void add(TokenTextType type, int start, Object token) {
    boolean trivia = type == TokenTextType.WHITESPACE || type == TokenTextType.NEWLINE
        || type == TokenTextType.COMMENT;
    TokenText tokenText = new TokenText(type, text.substring(start, pos), token, start);
    if (!trivia) {
      lastSignificant = tokenText;
    }
    if (designTime || !trivia) {
      tokens.add(tokenText);
    }
  }
}
