/*
 * Holds lexer tokens in exploded form, where each incoming token is replaced by the pieces its
 * explode() returns, and adds search and trimming helpers driven by token types or
 * TokenTextTypeQuery. The exploded flag records whether the contents already have that form: bulk
 * adds copy another ParseModelTokenList as it is, and they explode the tokens of any other
 * collection one at a time. The trimming helpers return this list, a new list, or a subList
 * result. On an exploded list subList returns a SubParseModelTokenList view that forwards list
 * operations to a range of its parent, so writes through such a view reach the list it came from.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.TokenText.TokenTextType;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ParseModelTokenList extends TokenList {

  /**
   * Line-break texts compared by isNewLine.
   */
  private static final String CARRIAGE_RETURN = "\r";
  private static final String NEW_LINE = "\n";

  /**
   * True once the contents are known to be exploded; subList reads it to choose between a view and
   * an exploded copy, and it is protected so that SubParseModelTokenList can set it.
   */
  protected boolean exploded;
  /**
   * False by default, so a plain add stores a single token without exploding it.
   */
  private boolean explodeTokens = false;

  public ParseModelTokenList() {}

  public ParseModelTokenList(List<TokenText> tokens) {
    addAllTokens(tokens);
  }

  public static ParseModelTokenList fromExpression(String expression) {
    // Lexes the expression and explodes the resulting tokens into a new list.
    Lex lex = new Lex(expression, true);
    return new ParseModelTokenList(lex.getTokens());
  }

  private void addAllTokens(List<TokenText> tokens) {
    // Follows the same rule as addAll, so construction and bulk adds both leave the list exploded.
    if (tokens instanceof ParseModelTokenList) {
      addAll(tokens);
      exploded = true;
    } else {
      addExplodedTokens(tokens);
    }
  }

  public void setExplodeTokens(boolean explodeTokens) {
    this.explodeTokens = explodeTokens;
  }

  @Override
  public boolean addAll(Collection<? extends TokenText> tokens) {
    if (tokens instanceof ParseModelTokenList) {
      exploded = true;
      return super.addAll(tokens);
    } else {
      return addExplodedTokens(tokens);
    }

  }

  public int getIndexOfByType(TokenTextType tokenType) {
    return getIndexOfByType(0, tokenType);
  }

  /**
   * Scans forward from start for the first token whose type is any of tokenTypes and returns -1 if
   * none matches; start must lie in [0, size), so an empty list always throws.
   */
  public int getIndexOfByType(int start, TokenTextType... tokenTypes) {
    final int size = size();

    if (start < 0 || start >= size) {
      throw new ArrayIndexOutOfBoundsException("start: " + start + " should be a number in the range [0," + size + ")");
    }

    final List<TokenTextType> types = Arrays.asList(tokenTypes);

    for (int i = start; i < size; i++) {
      if (types.contains(get(i).getTokenType())) {
        return i;
      }
    }

    return -1;
  }

  public int lastIndexOfByType(TokenTextType... tokenTypes) {
    final List<TokenTextType> types = Arrays.asList(tokenTypes);

    // Walks backward and stops at -1 when no token matches or the list is empty.
    int index = size() - 1;
    while (index >= 0 && !types.contains(get(index).getTokenType())) {
      index--;
    }

    return index;
  }

  @Override
  public ParseModelTokenList subList(int start, int endExclusive) {
    // On an exploded list the result is a view over this range; otherwise the range is exploded
    // into a new list that does not share storage with this one.
    final List<TokenText> tokensToAdd = super.subList(start, endExclusive);
    if (exploded) {
      return new SubParseModelTokenList(tokensToAdd);
    } else {
      final ParseModelTokenList sublist = new ParseModelTokenList();
      sublist.addExplodedTokens(tokensToAdd);
      return sublist;
    }
  }

  public ParseModelTokenList copy() {
    // The copy has its own storage, unlike a subList of an exploded list, so changes to it do not
    // reach this list.
    final ParseModelTokenList copy = new ParseModelTokenList();
    copy.addAllTokens(this);
    return copy;
  }

  private boolean addExplodedTokens(Collection<? extends TokenText> tokens) {
    // Only an exploded ParseModelTokenList is appended directly; every other collection, including
    // an unexploded ParseModelTokenList, is passed through explode() token by token.
    if (tokens instanceof ParseModelTokenList) {
      final ParseModelTokenList list = (ParseModelTokenList)tokens;
      if (list.exploded) {
        return super.addAll(list);
      }
    }

    boolean modified = false;
    for (final TokenText token : tokens) {
      if (super.addAll(token.explode())) {
        modified = true;
      }

    }

    // Set even when tokens is empty, so an empty list filled this way still counts as exploded.
    exploded = true;
    return modified;
  }

  public ParseModelTokenList removeStartingWhitespace() {
    // Counts leading whitespace tokens; for [ws, ws, a] the count is 2 and the result is the range
    // starting at a. With no leading whitespace the same list is returned, not a copy.
    int index = 0;
    for (TokenText token : this) {
      if (!token.isWhitespace()) {
        break;
      }

      index++;
    }

    if (index == 0) {
      return this;
    }

    return subList(index, size());
  }

  public ParseModelTokenList removeTrailingComma() {
    // Walks back over trailing whitespace so that index ends one past the last token that is not
    // whitespace. For [a, ",", ws] it stops at the comma with index 2, and subList(0, 1) drops
    // both the comma and the whitespace after it.
    int index = size();
    boolean commaFound = false;

    for (int i = size() - 1; i >= 0; i--) {
      if (!get(i).isWhitespace()) {
        commaFound = get(i).getTokenType().equals(TokenTextType.COMMA);
        break;
      }
      index--;
    }

    if (commaFound) {
      return subList(0, index - 1);
    }

    return this;
  }

  public int countByType(TokenTextType tokenType) {
    int count = 0;
    for (final TokenText token : this) {
      if (token.getTokenType().equals(tokenType)) {
        count++;
      }
    }
    return count;
  }

  public boolean hasTokenType(TokenTextType type) {
    for (final TokenText token : this) {
      if (token.getTokenType().equals(type)) {
        return true;
      }
    }
    return false;
  }

  public int countByQuery(TokenTextTypeQuery query) {
    int count = 0;

    // Tests the query at every index, not only at indexes that follow an earlier match.
    for (int i = 0, size = size(); i < size; ++i) {
      if (query.matchesAtIndex(this, i)) {
        count++;
      }
    }

    return count;
  }

  public ParseModelTokenList removeWhileInclusive(TokenTextTypeQuery query) {
    // Removes the matching prefix and the one token after it; when the whole list matches there is
    // no next token to take. For example, matches at indexes 0 and 1 of a 4-token list remove 3
    // tokens.
    int count = countWhile(query);
    if (count < size()) {
      count++;
    }

    return removeFirst(count);
  }

  public ParseModelTokenList removeWhile(TokenTextTypeQuery query) {
    int index = countWhile(query);

    return removeFirst(index);
  }

  /**
   * Gives the length of the longest prefix in which every index satisfies the query, and 0 for an
   * empty list.
   */
  private int countWhile(TokenTextTypeQuery query) {
    int count = 0;

    while (count < size() && query.matchesAtIndex(this, count)) {
      count++;
    }

    return count;
  }

  public ParseModelTokenList removeAll(TokenTextTypeQuery query) {
    final ParseModelTokenList result = new ParseModelTokenList();

    // Intentionally iterate through the entire thing. query may be for a set of matched tokens.
    // So we can't just exit after counting until non-matching tokens (like we do for takeWhile... etc... following)
    for (int i = 0, size = size(); i < size;) {
      // A positive count skips the whole matched run; the result is always a new list, never a
      // view.
      int matchedTokenCount = query.countMatchedTokensAtIndex(this, i);
      if (matchedTokenCount <= 0) {
        result.add(get(i));
        i++;
      } else {
        i += matchedTokenCount;
      }

    }
    return result;
  }

  public ParseModelTokenList takeWhileInclusive(TokenTextTypeQuery query) {
    return takeWhile(query, true);
  }

  public ParseModelTokenList takeWhile(TokenTextTypeQuery query) {
    return takeWhile(query, false);
  }

  private ParseModelTokenList takeWhile(TokenTextTypeQuery query, boolean inclusive) {
    // With a 3-token matching prefix, a 2-type query and a 10-token list, inclusive mode keeps 5
    // tokens.
    int i = countWhile(query);
    if (inclusive && i < size()) {
      // Extend past the following tokens, one per type in the query, but not past the end
      i = Math.min(i + query.typesCount(), size());
    }

    return subList(0, i);
  }

  public int firstIndexOf(TokenTextTypeQuery query) {
    int index = 0;
    // Leaves index equal to size when nothing matches, and that value is mapped to -1.
    for (int i = 0, size = size(); i < size && !query.matchesAtIndex(this, i); ++i) {
      index++;
    }

    if (index == size()) {
      return -1;
    }

    return index;
  }

  @Override
  public boolean add(TokenText e) {
    // A single added token is split only when explodeTokens is set, and the result is true if any
    // piece was added.
    if (explodeTokens) {
      boolean modified = false;
      for (final TokenText token : e.explode()) {
        if (super.add(token)) {
          modified = true;
        }
      }
      return modified;
    } else {
      return super.add(e);
    }

  }

  @Override
  public TokenText remove(int index) {
    return super.remove(index);
  }

  @Override
  public boolean remove(Object token) {
    return super.remove(token);
  }

  public ParseModelTokenList reverse() {
    // Lists.reverse gives a reversed view, so on an exploded list writes through the result reach
    // this list's tokens.
    return new SubParseModelTokenList(Lists.reverse(subList(0, size())));
  }

  public ParseModelTokenList removeFirst(int count) {
    // A count larger than the size gives a new empty list instead of an out-of-range subList call.
    if (size() < count) {
      return new ParseModelTokenList();
    }
    return subList(count, size());
  }

  public ParseModelTokenList removeLast(int count) {
    // count must not exceed size; a larger count gives a negative end index for subList.
    return subList(0, size() - count);
  }

  public boolean isNewLine() {
    // Matches only a list that is exactly a newline token, or exactly a carriage return followed
    // by a newline, compared through String.valueOf of peek() and, in the two-token case, of the
    // second token.
    boolean isSingleNewline =
        size() == 1 && NEW_LINE.equals(String.valueOf(peek()));
    boolean isCarriageReturnNewline =
        size() == 2 && CARRIAGE_RETURN.equals(String.valueOf(peek())) && NEW_LINE.equals(String.valueOf(get(1)));
    return isSingleNewline || isCarriageReturnNewline;
  }

  /**
   * Every list operation shown is forwarded to source, so reads and writes go to the parent's
   * storage, and a nested subList narrows the same source instead of copying it.
   */
  private static class SubParseModelTokenList extends ParseModelTokenList {

    private List<TokenText> source;

    public SubParseModelTokenList(List<TokenText> source) {
      this.source = source;
      // Always marked exploded, because its sources come from subList, and both branches of
      // subList give exploded contents.
      exploded = true;
    }

    @Override
    public ParseModelTokenList subList(int start, int endExclusive) {
      return new SubParseModelTokenList(source.subList(start, endExclusive));
    }

    @Override
    public int size() {
      return source.size();
    }

    @Override
    public boolean isEmpty() {
      return source.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
      return source.contains(o);
    }

    @Override
    public Iterator<TokenText> iterator() {
      return source.iterator();
    }

    @Override
    public Object[] toArray() {
      return source.toArray();
    }

    @Override
    public <E> E[] toArray(E[] a) {
      return source.toArray(a);
    }

    @Override
    public boolean add(TokenText e) {
      return source.add(e);
    }

    @Override
    public boolean remove(Object o) {
      return source.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
      return source.containsAll(c);

    }

    @Override
    public boolean addAll(Collection<? extends TokenText> c) {
      return source.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends TokenText> c) {
      return source.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
      return source.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
      return source.retainAll(c);

    }

    @Override
    public void clear() {
      source.clear();
    }

    @Override
    public boolean equals(Object o) {
      // Compares and hashes the same way its source list does.
      return source.equals(o);
    }

    @Override
    public int hashCode() {
      return source.hashCode();
    }

    @Override
    public TokenText get(int index) {
      return source.get(index);
    }

    @Override
    public TokenText set(int index, TokenText element) {
      return source.set(index, element);
    }

    @Override
    public void add(int index, TokenText element) {
      source.add(index, element);
    }

    @Override
    public TokenText remove(int index) {
      return source.remove(index);
    }

    @Override
    public int indexOf(Object o) {
      return source.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
      return source.lastIndexOf(o);
    }

    @Override
    public ListIterator<TokenText> listIterator() {
      return source.listIterator();
    }

    @Override
    public ListIterator<TokenText> listIterator(int index) {
      return source.listIterator(index);
    }

  }

}
