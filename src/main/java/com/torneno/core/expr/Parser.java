/*
 * Turns the lexer's token list into a tree of nodes by recursive descent: each grammar level calls
 * the next tighter one, and all of them share the cursor pos. The cursor walks only the
 * significant-token index array built in the constructor. Node spans, however, are indices into
 * the full token list, so whitespace and comments between tokens fall inside the spans of the
 * nodes around them. Calls and lists also widen each argument or item over its slot, comma
 * included. Syntax errors are thrown as ScriptException, with a line number counted from the
 * expression text.
 */
package com.torneno.core.expr;

import com.torneno.core.expr.TokenText.TokenTextType;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.core.expr.tree.Choose;
import com.torneno.core.expr.tree.DeferredArgumentLiteral;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.If;
import com.torneno.core.expr.tree.ListAtIndices;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.Load;
import com.torneno.core.expr.tree.Neg;
import com.torneno.core.expr.tree.Operator;
import com.torneno.core.expr.tree.Select;
import com.torneno.core.expr.tree.Variable;
import com.torneno.core.expr.tree.With;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds the tree of an expression from its tokens, by recursive descent over the tokens that are
 * not whitespace, newlines or comments, and records each node's token span (see {@link Tree}).
 *
 * <pre>
 * expression := [ "=" ] comparison              (the "=" only at the very start)
 * comparison := concat { ("=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=") concat }
 * concat     := additive { "&amp;" additive }
 * additive   := term { ("+" | "-") term }
 * term       := power { ("*" | "/") power }
 * power      := unary { "^" unary }
 * unary      := "-" unary | postfix
 * postfix    := primary { "." name | "[" comparison "]" }
 * primary    := number | string | "_" | name | name "(" [ arg { "," arg } [ "," ] ] ")"
 *             | "{" [ comparison { "," comparison } [ "," ] ] "}" | "(" comparison ")"
 * arg        := [ name ":" ] comparison
 * </pre>
 *
 * <p>A bare true, false or null is the call true(), false() or null() without its parentheses. A
 * call in the rule or system-rule domain (rule!x, a!x) gives all its arguments keywords or none.
 */
final class Parser {
  /**
   * A bare name written as a lone underscore becomes a deferred-argument placeholder, not a
   * variable.
   */
  private static final String DEFERRED_ARGUMENT = "_";
  /**
   * Bare names in this set, compared lower-cased so TRUE or Null also match, become calls with no
   * arguments.
   */
  private static final Set<String> CONSTANTS = Set.of("true", "false", "null");

  /**
   * Used only to count lines for error messages.
   */
  private final String expression;
  private final TokenList tokens;
  /** Indices into tokens of the tokens that are not whitespace, newlines or comments. */
  private final int[] significant;
  /**
   * Cursor into significant, not into tokens; index() maps it to a token index for spans.
   */
  private int pos;

  Parser(String expression, TokenList tokens) {
    this.expression = expression;
    this.tokens = tokens;
    List<Integer> indices = new ArrayList<>();
    for (int i = 0; i < tokens.size(); i++) {
      TokenText token = tokens.get(i);
      if (!token.isWhitespace() && !token.isNewline() && !token.isComment()) {
        indices.add(i);
      }
    }
    significant = new int[indices.size()];
    for (int i = 0; i < significant.length; i++) {
      significant[i] = indices.get(i);
    }
  }

  /** The root of the tree; a blank expression gives a null literal. */
  Tree parse() throws ScriptException {
    Tree root;
    // No significant tokens, as with an empty text: the literal gets an empty span, widened below.
    if (significant.length == 0) {
      root = new Literal(Type.NULL.nullValue(), null);
      root.locate(tokens, 0, -1);
    } else {
      // Only one leading "=" is skipped, so "==1" fails on the second "=".
      if (is(Lex.Token.EQUALS)) {
        pos++;
      }
      root = comparison();
      // Leftover tokens mean more than one expression: "1 2" stops after 1 and fails on "2".
      if (pos < significant.length) {
        throw unexpected();
      }
    }
    // The root's span takes in every token, including leading and trailing whitespace and
    // comments.
    root.widen(0, tokens.size() - 1);
    return root;
  }

  /** The binary operators by precedence, loosest first; all of them associate to the left. */
  private static final Lex.Token[][] BINARY_LEVELS = {
      {Lex.Token.EQUALS, Lex.Token.NOT_EQUALS, Lex.Token.LESS, Lex.Token.LESS_EQUAL, Lex.Token.GREATER,
          Lex.Token.GREATER_EQUAL},
      {Lex.Token.CONCAT},
      {Lex.Token.PLUS, Lex.Token.MINUS},
      {Lex.Token.TIMES, Lex.Token.DIVIDE},
      {Lex.Token.POWER}};

  private Tree comparison() throws ScriptException {
    return binary(0);
  }

  /** Operands joined by the operators of this level and tighter ones; past the last, a unary. */
  private Tree binary(int level) throws ScriptException {
    // Past the tightest level, operands are unaries, so "-2^2" parses as (-2)^2.
    if (level == BINARY_LEVELS.length) {
      return unary();
    }
    Tree left = binary(level + 1);
    // The loop gives left association: "1-2-3" builds (1-2)-3, while "1+2*3" builds 1+(2*3)
    // because the right operand comes from the tighter level.
    while (isAny(BINARY_LEVELS[level])) {
      TokenText operator = next();
      left = operation(left, operator, binary(level + 1));
    }
    return left;
  }

  private boolean isAny(Lex.Token[] tokens) {
    for (Lex.Token token : tokens) {
      if (is(token)) {
        return true;
      }
    }
    return false;
  }

  private Tree operation(Tree left, TokenText operator, Tree right) {
    Tree node = new Operator(left, right, operator);
    node.locate(tokens, left.getStart(), right.getEnd());
    return node;
  }

  private Tree unary() throws ScriptException {
    if (is(Lex.Token.MINUS)) {
      int minus = index();
      TokenText operator = next();
      // Recursing lets minus signs stack, as in "--1".
      Tree operand = unary();
      Tree node = new Neg(operand, operator);
      node.locate(tokens, minus, operand.getEnd());
      return node;
    }
    return postfix();
  }

  private Tree postfix() throws ScriptException {
    Tree base = primary();
    List<Tree> accessors = new ArrayList<>();
    // Only the first "." or "[" of the chain is handed to the Select node.
    TokenText first = null;
    // One Select node holds the whole chain, so "x.a[1]" gives one Select with accessors "a" and
    // 1.
    while (is(Lex.Token.DOT) || is(Lex.Token.OPEN_BRACKET)) {
      int open = index();
      TokenText punctuation = next();
      first = first == null ? punctuation : first;
      Tree accessor;
      if (punctuation.getToken() == Lex.Token.DOT) {
        // A dot must be followed by a name, so "x.1" or a trailing "x." is a syntax error.
        if (!isType(TokenTextType.FUNCTIONAL)) {
          throw unexpected();
        }
        int nameIndex = index();
        TokenText name = next();
        // The field becomes a string literal of the name's key, so .'my field' gives "my field".
        accessor = new Literal(Type.STRING.valueOf(((Id) name.getToken()).getKey()), name);
        accessor.locate(tokens, nameIndex, nameIndex);
        accessor.widen(open, nameIndex);
      } else {
        accessor = comparison();
        // The accessor's span is widened from "[" to "]".
        accessor.widen(open, expect(Lex.Token.CLOSE_BRACKET));
      }
      accessors.add(accessor);
    }
    if (accessors.isEmpty()) {
      return base;
    }
    Tree node = new Select(base, accessors.toArray(new Tree[0]), first);
    node.locate(tokens, base.getStart(), accessors.get(accessors.size() - 1).getEnd());
    return node;
  }

  private Tree primary() throws ScriptException {
    // Running out of tokens where an operand is needed, as in "1+", reports an unexpected end.
    if (pos >= significant.length) {
      throw unexpected();
    }
    int index = index();
    TokenText token = tokens.get(index);
    Tree node;
    switch (token.getTokenType()) {
      case NUMBER:
        pos++;
        // The lexer already chose the type; integers too big for int were lexed as doubles.
        node = token.getToken() instanceof Integer
            ? new Literal(Type.INTEGER.valueOf((Integer) token.getToken()), token)
            : new Literal(Type.DOUBLE.valueOf((Double) token.getToken()), token);
        break;
      case STRING:
        pos++;
        node = new Literal(Type.STRING.valueOf((String) token.getToken()), token);
        break;
      case FUNCTIONAL:
        pos++;
        // A name directly followed by "(" is a call, which locates itself; hence the early return.
        if (is(Lex.Token.OPEN_PAREN)) {
          return call(index, token);
        }
        node = DEFERRED_ARGUMENT.equals(token.toString()) ? new DeferredArgumentLiteral(token)
            : CONSTANTS.contains(token.toString().toLowerCase(Locale.ROOT))
            ? new FunctionCall((Id) token.getToken(), token, new Tree[0], null)
            : new Variable((Id) token.getToken(), token);
        break;
      case OPEN_BRACE:
        return list(index, token);
      case OPEN_PAREN:
        pos++;
        node = comparison();
        // Parentheses make no node of their own; the inner node's span is widened over "(" and
        // ")".
        node.widen(index, expect(Lex.Token.CLOSE_PAREN));
        return node;
      // Any other token where an operand must start, such as ")", "*" or an UNKNOWN token, is an
      // error.
      default:
        throw unexpected();
    }
    // Only single-token nodes reach here.
    node.locate(tokens, index, index);
    return node;
  }

  private Tree call(int nameIndex, TokenText name) throws ScriptException {
    int open = index();
    pos++;
    List<Tree> arguments = new ArrayList<>();
    List<String> keywords = new ArrayList<>();
    int lastKeyword = -1;
    int close = -1;
    // Starting the first slot after "(" gives the first argument any whitespace before it.
    int slotStart = open + 1;
    while (close < 0) {
      // Checked first on each pass, so "f()" has no arguments and "f(1,)" is allowed.
      if (is(Lex.Token.CLOSE_PAREN)) {
        close = index();
        pos++;
        break;
      }
      String keyword = null;
      // A name followed by ":" is a keyword; the slot began before it, so the keyword and colon
      // fall inside the argument's span.
      if (isType(TokenTextType.FUNCTIONAL) && pos + 1 < significant.length
          && tokens.get(significant[pos + 1]).getTokenType() == TokenTextType.ASSIGNMENT) {
        keyword = next().toString();
        pos++;
        lastKeyword = arguments.size();
      }
      Tree argument = comparison();
      keywords.add(keyword);
      arguments.add(argument);
      // -1 means ")" was reached; otherwise the next slot starts just after the comma.
      slotStart = endSlot(argument, slotStart, Lex.Token.CLOSE_PAREN);
      if (slotStart < 0) {
        close = index();
        pos++;
      }
    }
    Domain domain = ((Id) name.getToken()).getDomain();
    // Only rule! and a! calls must be all-keyword or all-positional; calls in other domains may
    // mix, as in f(1, b: 2).
    if (lastKeyword >= 0 && keywords.contains(null) && (domain == Domain.RULE || domain == Domain.SYS)) {
      throw syntaxError(name, name + " mixes positional and keyword arguments");
    }
    Tree[] body = arguments.toArray(new Tree[0]);
    // Keywords are cut after the last keyworded argument: f(a: 1, 2) gives ["a"], f(1, b: 2, 3)
    // gives [null, "b"], and an all-positional call gives null.
    String[] written = lastKeyword < 0 ? null : keywords.subList(0, lastKeyword + 1).toArray(new String[0]);
    Tree node = newCall((Id) name.getToken(), name, body, written);
    node.locate(tokens, nameIndex, close);
    node.setOpener(open);
    return node;
  }

  /**
   * Gives an argument or item its slot: up to and including the comma after it, or up to the token
   * before the closing bracket. Returns where the next slot starts, or -1 at the closing bracket.
   */
  private int endSlot(Tree node, int slotStart, Lex.Token close) throws ScriptException {
    // The comma belongs to the slot before it; whitespace after it falls into the next slot.
    if (is(Lex.Token.COMMA)) {
      int comma = index();
      pos++;
      node.widen(slotStart, comma);
      return comma + 1;
    }
    if (is(close)) {
      node.widen(slotStart, index() - 1);
      return -1;
    }
    // Anything else after an item, including the end of the text, is an error, as in "f(1 2)".
    throw unexpected();
  }

  private Tree newCall(Id id, TokenText name, Tree[] arguments, String[] keywords) {
    if (id.getDomain() == Domain.RULE) {
      // A rule! call becomes a FreeformRule only when the rule is found by name or as a system
      // rule by lower-cased name; otherwise it stays a plain call.
      Rule rule = RuleRepository.getRuleByName(id.getKey());
      if (rule == null) {
        rule = RuleRepository.getSysRuleByFoldedName(id.getKey().toLowerCase(Locale.ROOT));
      }
      if (rule != null) {
        return new FreeformRule(id, name, rule, arguments, keywords);
      }
    }
    if (id.getDomain() == Domain.DEFAULT || id.getDomain() == Domain.FN) {
      // if, choose, load and with get their own node types, matched without case, with or without
      // fn!.
      switch (id.getKey().toLowerCase(Locale.ROOT)) {
        case "if":
          return new If(id, name, arguments, keywords);
        case "choose":
          return new Choose(id, name, arguments, keywords);
        case "load":
          return new Load(id, name, arguments, keywords);
        case "with":
          return new With(id, name, arguments, keywords);
        default:
          break;
      }
    }
    // Whether the function exists is not checked here.
    return new FunctionCall(id, name, arguments, keywords);
  }

  /**
   * Same slot handling as call, without keywords; "{}" gives an empty list.
   */
  private Tree list(int open, TokenText brace) throws ScriptException {
    pos++;
    List<Tree> items = new ArrayList<>();
    int close = -1;
    int slotStart = open + 1;
    while (close < 0) {
      if (is(Lex.Token.CLOSE_BRACE)) {
        close = index();
        pos++;
        break;
      }
      Tree item = comparison();
      items.add(item);
      slotStart = endSlot(item, slotStart, Lex.Token.CLOSE_BRACE);
      if (slotStart < 0) {
        close = index();
        pos++;
      }
    }
    Tree node = new ListAtIndices(items.toArray(new Tree[0]), brace);
    node.locate(tokens, open, close);
    node.setOpener(open);
    return node;
  }

  /**
   * Precondition pos < significant.length; callers check with is() or isType() first.
   */
  private int index() {
    return significant[pos];
  }

  private TokenText next() {
    return tokens.get(significant[pos++]);
  }

  /**
   * Compares the token object, so a name or string with the same text as punctuation never
   * matches.
   */
  private boolean is(Lex.Token token) {
    return pos < significant.length && tokens.get(significant[pos]).getToken() == token;
  }

  private boolean isType(TokenTextType type) {
    return pos < significant.length && tokens.get(significant[pos]).getTokenType() == type;
  }

  private int expect(Lex.Token token) throws ScriptException {
    if (!is(token)) {
      throw unexpected();
    }
    pos++;
    return significant[pos - 1];
  }

  private ScriptException unexpected() {
    // At the end of the text there is no token to place, so the message has no line number.
    if (pos >= significant.length) {
      return new ScriptException("Syntax error: unexpected end of expression");
    }
    TokenText token = tokens.get(significant[pos]);
    return syntaxError(token, "unexpected \"" + token + "\"");
  }

  private ScriptException syntaxError(TokenText token, String problem) {
    int line = 1;
    for (int i = 0; i < token.getBeginIndex(); i++) {
      if (expression.charAt(i) == '\n') {
        line++;
      }
    }
    return new ScriptException("Syntax error on line " + line + ": " + problem);
  }
}
