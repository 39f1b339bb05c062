package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.util.List;

/**
 * A node of a parsed expression. Besides its children, each node knows the range of tokens it spans
 * in the full token list of the expression:
 * <ul>
 * <li>a node that fills a slot (the whole expression, an argument of a call or an item of a list)
 * spans the whole slot: leading whitespace and comments, a keyword "name:", a leading "=" of the
 * whole expression, and the separating comma after it or the trailing whitespace before the closing
 * bracket;</li>
 * <li>other nodes (operands, the base and accessors of a selection, the operand of a minus) span
 * their own tokens; an accessor includes its "." or its "[" and "]";</li>
 * <li>parentheses around an expression belong to that expression.</li>
 * </ul>
 * The prepended source tokens of a node run from the start of its span to just before its first
 * child, the appended ones from just after its last child to the end of its span. A call or list
 * without children splits at its opening bracket; a leaf has its whole span on both sides, except a
 * blank expression, whose tokens are all prepended.
 */
public abstract class Tree {
  private final Id id;
  private final TokenText source;
  private final Tree[] body;

  private TokenList tokens = new TokenList();
  /** The first and last token of the node's span. */
  private int start;
  private int end = -1;
  /** The first and last of the node's own tokens, without parentheses and slot. */
  private int coreStart;
  private int coreEnd = -1;
  /** The opening bracket of a call or list, or -1. */
  private int opener = -1;

  protected Tree(Id id, TokenText source, Tree[] body) {
    this.id = id;
    this.source = source;
    this.body = body;
  }

  void locate(TokenList allTokens, int first, int last) {
    this.tokens = allTokens;
    this.coreStart = first;
    this.coreEnd = last;
    this.start = first;
    this.end = last;
  }

  /** Widens the span, for enclosing parentheses or the slot the node fills. */
  void widen(int first, int last) {
    this.start = first;
    this.end = last;
  }

  void setOpener(int opener) {
    this.opener = opener;
  }

  int getStart() {
    return start;
  }

  int getEnd() {
    return end;
  }

  /** The children in source order; null for a leaf, empty for a call or list without any. */
  public Tree[] getBody() {
    return body;
  }

  /** The name of a call or variable; null for other nodes. */
  public Id getId() {
    return id;
  }

  /**
   * The node's principal token: the name of a call or variable, the token of a literal, the
   * opening bracket of a list or selection, the operator of an operation.
   */
  public TokenText getSource() {
    return source;
  }

  /** The 1-based line of the node's first own token. */
  public int getSpanLine() {
    int line = 1;
    for (int i = 0; i < coreStart && i < tokens.size(); i++) {
      String text = tokens.get(i).toString();
      for (int c = 0; c < text.length(); c++) {
        if (text.charAt(c) == '\n') {
          line++;
        }
      }
    }
    return line;
  }

  /**
   * Appends the node's own text without the text of its children, e.g. "if()" for a call of if
   * (the children's spans hold the separating commas).
   */
  public void appendIsolatedString(StringBuilder sb, boolean includeComments) {
    for (int i = coreStart; i <= coreEnd; i++) {
      if (!isInChild(i)) {
        sb.append(tokens.get(i).toString(includeComments));
      }
    }
  }

  private boolean isInChild(int index) {
    if (body != null) {
      for (Tree child : body) {
        if (index >= child.start && index <= child.end) {
          return true;
        }
      }
    }
    return false;
  }

  public List<TokenText> getPrependedSourceTokens() {
    if (body != null && body.length > 0) {
      return range(start, body[0].start - 1);
    }
    if (opener >= 0) {
      return range(start, opener);
    }
    return range(start, end);
  }

  public List<TokenText> getAppendedSourceTokens() {
    if (body != null && body.length > 0) {
      return range(body[body.length - 1].end + 1, end);
    }
    if (opener >= 0) {
      return range(opener + 1, end);
    }
    return source == null ? new TokenList() : range(start, end);
  }

  public List<TokenText> getAllTokens() {
    return range(start, end);
  }

  /** Adds the tokens from the start of the first to the end of the last of the given children. */
  public void appendBodyTokens(List<TokenText> out, Tree[] children) {
    if (children != null && children.length > 0) {
      for (int i = children[0].start; i <= children[children.length - 1].end; i++) {
        out.add(tokens.get(i));
      }
    }
  }

  private TokenList range(int first, int last) {
    TokenList result = new TokenList();
    for (int i = first; i <= last; i++) {
      result.add(tokens.get(i));
    }
    return result;
  }

  public abstract Value<?> eval(EvalPath path, AppianScriptContext context) throws ScriptException;

  /** The error for a node that cannot be evaluated without a runtime (variables, rules, ...). */
  protected ScriptException cannotEvaluate() {
    return new ScriptException("Cannot evaluate \"" + this + "\": only literals and constant functions are evaluated here");
  }

  /** The node's own source text, including its children. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = coreStart; i <= coreEnd; i++) {
      sb.append(tokens.get(i));
    }
    return sb.toString();
  }
}
