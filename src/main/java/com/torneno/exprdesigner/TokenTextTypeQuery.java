package com.torneno.exprdesigner;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.core.base.Assume;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.TokenText.TokenTextType;

import java.util.Arrays;
import java.util.List;

/**
 * Matches or counts consecutive tokens based on the types and count of types provided by the query.
 */
public class TokenTextTypeQuery {

  private static final String TOKENLIST_IS_NULL = "Parameter tokenList should not be null.";

  private static final String INDEX_LESS_THAN_ZERO = "The index has to be greater than or equal to 0.";

  private static final String INDEX_GREATER_THAN_SIZE = "The index cannot be greater than the tokens list size.";


  /**
   * The types stay null here. Every method that reads them is overridden, and typesCount() returns
   * 1 without reading them because consecutive is false.
   */
  private static TokenTextTypeQuery ALWAYS_MATCH = new TokenTextTypeQuery(null, false) {

    @Override
    public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
      return true;
    }

    @Override
    public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
      return 1;
    }

  };


  /**
   * The -1 stands for a one-token mismatch, so negate() turns this query into a one-token match.
   */
  private static TokenTextTypeQuery NEVER_MATCH = new TokenTextTypeQuery(null, false) {

    @Override
    public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
      return false;
    }

    @Override
    public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
      return -1;
    }

  };


  /**
   * Returns a Query that always returns 1 from {@code countMatchedTokensAtIndex}.
   *
   * @return a Query instance
   */
  public static TokenTextTypeQuery alwaysMatch() {
    return ALWAYS_MATCH;
  }


  /**
   * Returns a Query that always returns -1 from {@code countMatchedTokensAtIndex}.
   *
   * @return a Query instance
   */
  public static TokenTextTypeQuery neverMatch() {
    return NEVER_MATCH;
  }


  /**
   * Returns a Query that matches 1 token if it is any one of the provided token types.
   *
   * @param tokenTextTypes token types that will cause a match
   * @return a Query instance
   */
  public static TokenTextTypeQuery queryByAnyTypes(TokenTextType... tokenTextTypes) {
    checkNotNull(tokenTextTypes, "Parameter tokenTextTypes should not be null.");
    if (tokenTextTypes.length == 0) {
      // a query with no tokens cannot match anything, so return neverMatch
      return NEVER_MATCH;
    }

    // tokenTextTypes needs to be sorted in ascending order for searching using Arrays.binarySearch.
    Arrays.sort(tokenTextTypes);

    return new TokenTextTypeQuery(tokenTextTypes, false);
  }


  /**
   * Returns a Query that matches the token types in the order provided.
   *
   * @param tokenTextTypes The order to match the token types
   * @return a Query instance
   * @throws NullPointerException if {@code tokenTextTypes} is null
   * @throws IllegalArgumentException if the {@code tokenTextTypes} array is empty
   */
  public static TokenTextTypeQuery queryByConsecutiveTypes(TokenText.TokenTextType... tokenTextTypes) {
    checkNotNull(tokenTextTypes, "Parameter tokenTextTypes should not be null.");
    // A consecutive query needs at least one type. An empty one could only ever return -1.
    checkArgument(tokenTextTypes.length > 0, "Precondition failure: tokenTextTypes.length > 0, was false.");
    return new TokenTextTypeQuery(tokenTextTypes, true);
  }


  private TokenText.TokenTextType[] types;
  private boolean consecutive;


  /**
   * When consecutive is false, types must be sorted ascending because matchesAny uses a binary
   * search. Types must also be non-null unless every method that reads them is overridden.
   */
  public TokenTextTypeQuery(TokenText.TokenTextType[] types, boolean consecutive) {
    this.types = types;
    this.consecutive = consecutive;
  }


  public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
    return consecutive ? matchesConsecutivelyAtIndex(tokenList, index) > 0 : matchesAnyAtIndex(tokenList, index);
  }


  public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
    // The sign says match or mismatch, and the size says how many tokens are involved. A
    // consecutive query of 3 types returns 3 or -3; an any-type query returns 1 or -1. negate(),
    // and() and or() rely on that size.
    return consecutive ? matchesConsecutivelyAtIndex(tokenList, index) : matchesAnyAtIndex(tokenList, index) ? 1 : -1;
  }


  /**
   * This impacts the behavior of {@code matchesAtIndex}. If
   * this is {@code true} then {@code matchesAtIndex} will return {@code true} if {@code types} match consecutive
   * tokens in a token list. If this is {@code false} then {@code matchesAtIndex} will return {@code true} if the
   * token at a provided index has a type that is contained in {@code types}.
   *
   * @return true if exactly types.length tokens must be matched
   */
  public boolean isConsecutive() {
    return consecutive;
  }


  /**
   * Returns true if this Query can succeed while matching zero tokens.
   *
   * @return false for queries created by the static factory methods
   */
  public boolean canMatchZeroTokens() {
    // overridden in other classes
    return false;
  }


  /**
   * Returns the maximum number of tokens this query may match. If {@link #consecutive} is false, only 1 token will be matched, since each token will be evaluated individually.
   */
  public int typesCount() {
    // When consecutive is false, types is never read here, so null types still give 1.
    return (isConsecutive() && types.length > 0) ? types.length : 1;
  }


  private boolean matchesAnyAtIndex(List<TokenText> tokenList, int index) {
    checkNotNull(tokenList, TOKENLIST_IS_NULL);
    // An index at or past the end is a mismatch, not an error, unlike the consecutive path.
    if (index + 1 > tokenList.size()) { // +1 because index is zero-based
      return false;
    }

    return matchesAny(tokenList.get(index).getTokenType());
  }


  private boolean matchesAny(TokenTextType comparedTokenType) {
    if (types.length == 0) { // this instance of TextTypeQuery always returns false.
      return false;
    }
    // types is sorted in queryByAnyTypes, so a binary search can be used.
    return Arrays.binarySearch(types, comparedTokenType) >= 0;
  }


  private int matchesConsecutivelyAtIndex(List<TokenText> tokenList, int index) {
    // Here an index equal to the list size throws IllegalArgumentException, so a consecutive query
    // must not be asked at the end of the list.
    checkArgument(index >= 0 && index < tokenList.size(),
      "Precondition failure: index >= 0 && index < tokenList.size() was false.");

    if (types.length == 0) { // this instance of TextTypeQuery always returns false.
      return -1;
    }
    // Example: with five tokens, index 3 and three types, 3 + 3 - 1 = 5 is past the last index, so
    // the result is -3 without reading any token.
    if (index + types.length - 1 >= tokenList.size()) { // -1 because index is zero-based
      return -types.length;
    }

    int tokenIndex = index;
    for (int queryIndex = 0; queryIndex < types.length; queryIndex++, tokenIndex++) {
      TokenTextType tokenType = tokenList.get(tokenIndex).getTokenType();
      TokenTextType queryTokenType = types[queryIndex];

      if (!tokenType.equals(queryTokenType)) {
        // A mismatch reports the full query length, not the failing position, so negate() of a
        // failed two-type query consumes two tokens.
        return -types.length;
      }
    }

    return types.length;
  }


  /**
   * Method to get a TokenTextTypeQuery that returns the opposite of the original.
   *
   * @return a TokenTextTypeQuery that will return the opposite value as the original
   */
  public TokenTextTypeQuery negate() {
    final TokenTextTypeQuery self = this;
    // The copy keeps types and consecutive, but canMatchZeroTokens() falls back to false.
    return new TokenTextTypeQuery(types, consecutive) {

      @Override
      public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
        // here to conform to behavior in TokenTextTypeQuerys returned by static factory methods
        return countMatchedTokensAtIndex(tokenList, index) > 0;
      }


      @Override
      public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
        // Flipping the sign keeps the size. A 2-token match becomes -2, and a failed 3-type query
        // becomes +3. A count of 0 stays 0 and still is no match.
        return self.countMatchedTokensAtIndex(tokenList, index) * -1;
      }
    };
  }


  /**
   * Method to get a TokenTextTypeQuery that behaves like this one for the first {@code count} queries and
   * returns a negative value afterwards.
   *
   * @param count the number of queries that are delegated to this query
   * @return a TokenTextTypeQuery that stops matching once the count has been reached
   */
  public TokenTextTypeQuery disallowAfter(final int count) {
    final TokenTextTypeQuery self = this;
    return new TokenTextTypeQuery(types, consecutive) {

      // This counter belongs to the returned instance and is never reset, so the limit spans every
      // use of that instance. A matchesAtIndex call also uses up one allowance.
      private int matchCount = count;


      @Override
      public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
        return countMatchedTokensAtIndex(tokenList, index) > 0;
      }


      @Override
      public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
        // The delegate is evaluated on every call, even after the limit is reached.
        int tokenCount = self.countMatchedTokensAtIndex(tokenList, index);
        if (isStillAllowed()) {
          // An allowance is used on every call while allowed, whether the delegate matched or not.
          // A count of zero or less blocks from the first call.
          updateMatchCount();
          return tokenCount;
        } else {
          return -1;
        }
      }


      @Override
      public boolean canMatchZeroTokens() {
        return self.canMatchZeroTokens();
      }


      void updateMatchCount() {
        matchCount--;
      }


      boolean isStillAllowed() {
        return matchCount > 0;
      }
    };
  }


  /**
   * This query behaves like this one, but treats a mismatch as a match of one token for
   * the next n mismatches, where n is specified by allowedMismatches.
   *
   * @param allowedMismatches the number of mismatches that are treated as a match
   * @return a TokenTextTypeQuery that tolerates the given number of mismatches
   */
  public TokenTextTypeQuery allow(final int allowedMismatches) {
    final TokenTextTypeQuery self = this;
    return new TokenTextTypeQuery(types, consecutive) {

      private int allowed = allowedMismatches;


      @Override
      public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
        return countMatchedTokensAtIndex(tokenList, index) > 0;
      }


      @Override
      public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
        int count = self.countMatchedTokensAtIndex(tokenList, index);
        // Only a negative count uses an allowance. A zero count from a zeroOrMore query passes
        // through unchanged.
        if (count < 0 && isStillAllowed()) {
          updateAllowedCount();
          count = 1; // an allowed mismatch counts as one matched token
        }
        return count;
      }


      void updateAllowedCount() {
        allowed--;
      }


      boolean isStillAllowed() {
        return allowed > 0;
      }


      @Override
      public boolean canMatchZeroTokens() {
        return self.canMatchZeroTokens();
      }

    };
  }


  /**
   * Method to combine this TokenTextTypeQuery with another such that this TokenTextTypeQuery is boolean joined using
   * the boolean <b>or</b> operator to this.
   * <p>
   * The return value will have a consecutive value of <b>true</b> if and only if both this and {@code other} are also
   * consecutive and will have a {@link #typesCount()} equal to the maximum of the counts from this and {@code other}.
   * </p>
   *
   * @param other a TokenTextTypeQuery to be boolean joined with this
   * @return a new TokenTextTypeQuery that represents the logical <b>or</b> of this and {@code other}
   * @throws NullPointerException if {@code other} is {@code null}
   */
  public TokenTextTypeQuery or(TokenTextTypeQuery other) {
    return new ComposedTokenTextTypeQuery(this, other) {

      @Override
      public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
        return countMatchedTokensAtIndex(tokenList, index) > 0;
      }


      @Override
      public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
        int count = first.countMatchedTokensAtIndex(tokenList, index);
        // A zero count from first is not a match, so second is tried. If second also fails, its
        // negative count is returned.
        if (count > 0) {
          return count;
        } else {
          return second.countMatchedTokensAtIndex(tokenList, index);
        }
      }


      @Override
      public boolean isConsecutive() {
        return first.isConsecutive() && second.isConsecutive();
      }


      @Override
      public int typesCount() {
        return Math.max(first.typesCount(), second.typesCount());
      }


      @Override
      public boolean canMatchZeroTokens() {
        return first.canMatchZeroTokens() || second.canMatchZeroTokens();
      }

    };
  }


  /**
   * Method to combine this TokenTextTypeQuery with another such that this TokenTextTypeQuery is
   * boolean joined using the boolean <b>and</b> operator to this.
   * <p>
   * The return value will have a consecutive value of <b>true</b> and will have a {@link #typesCount()}
   * equal to the sum of counts of this and {@code other}.
   * </p>
   *
   * @param other a TokenTextTypeQuery to be boolean joined with this
   * @return a new TokenTextTypeQuery that represents the logical <b>and</b> of this and {@code other}
   * @throws NullPointerException if {@code other} is {@code null}
   */
  public TokenTextTypeQuery and(TokenTextTypeQuery other) {
    return new ComposedTokenTextTypeQuery(this, other) {

      @Override
      public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
        return !(countMatchedTokensAtIndex(tokenList, index) < 1);
      }


      @Override
      public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
        // determine how many first matches there are
        int count = first.countMatchedTokensAtIndex(tokenList, index);

        // if the first query did not match then we definitely do not match
        if (count < 0) {
          // Example: first returns -2 and second has typesCount 3, which gives -5, the span of the
          // whole query.
          return count + second.typesCount() * -1;
        }

        // the first query is positive, so figure out the index of the next query
        int nextIndex = index + count;
        // When first used up the rest of the list, second is skipped only if it can match zero
        // tokens. Otherwise the result is, e.g., (2 + 1) * -1 = -3. A first count of 0 evaluates
        // second at the same index.
        if (nextIndex < tokenList.size()) {
          int secondCount = second.countMatchedTokensAtIndex(tokenList, nextIndex);

          // the second query is negative, so we definitely do not match
          if (secondCount < 0) {
            // Example: first matched 2 tokens and second returned -3, which gives -5.
            return count * -1 + secondCount;
          }

          // both queries were positive, so add count
          count += secondCount;
        } else if (!second.canMatchZeroTokens()) {
          // the second query is beyond the end of the list but needs at least one token, so we definitely do not match
          return (count + second.typesCount()) * -1;
        }
        // NOTE: else nothing to do, we can match the first query and the second query can match zero tokens

        return count;
      }


      @Override
      public boolean isConsecutive() {
        // Since this query is an "and" query, there is no way to specify leading or trailing optional tokens
        return true;
      }


      @Override
      public int typesCount() {
        // sum of the types counts of both queries
        return first.typesCount() + second.typesCount();
      }


      @Override
      public boolean canMatchZeroTokens() {
        return first.canMatchZeroTokens() && second.canMatchZeroTokens();
      }

    };
  }


  /**
   * Method to return the TokenTextTypeQuery with the behavior "greedy-and-unlimited".
   * <p>
   * Note that this method does not mutate this instance. Rather, it returns a new instance
   * containing this instance.
   * </p>
   *
   * @return a TokenTextTypeQuery with the behavior "greedy-and-unlimited"
   */
  public TokenTextTypeQuery zeroOrMore() {
    final TokenTextTypeQuery wrappedQuery = this;
    // The query is passed twice only to satisfy the non-null second; only first is used.
    return new ComposedTokenTextTypeQuery(wrappedQuery, wrappedQuery) {

      @Override
      public int typesCount() {
        return first.typesCount();
      }


      @Override
      public boolean matchesAtIndex(List<TokenText> tokenList, int index) {
        checkNotNull(tokenList, TOKENLIST_IS_NULL);
        checkArgument(index >= 0, INDEX_LESS_THAN_ZERO);
        checkArgument(index <= tokenList.size(), INDEX_GREATER_THAN_SIZE); // index = tokenList.size() when at end.

        // Matching zero tokens counts as success, so this is true at every valid index, including
        // the end of the list.
        return true;
      }


      @Override
      public int countMatchedTokensAtIndex(List<TokenText> tokenList, int index) {
        checkNotNull(tokenList, TOKENLIST_IS_NULL);
        checkArgument(index >= 0, INDEX_LESS_THAN_ZERO);
        checkArgument(index <= tokenList.size(), INDEX_GREATER_THAN_SIZE); // index = tokenList.size() when at end.

        int numberOfMatches = 0;
        while (index + numberOfMatches < tokenList.size()) {
          int lastCount = wrappedQuery.countMatchedTokensAtIndex(tokenList, index + numberOfMatches);
          // Stopping on zero as well as on negative counts prevents an endless loop, since a zero
          // count would not advance the position.
          if (lastCount <= 0) {
            break;
          } else {
            // The loop is greedy. With a one-token query for type A on tokens A, A, B from index
            // 0, it adds 1 twice, stops at B and returns 2.
            numberOfMatches += lastCount;
          }
        }

        return numberOfMatches;
      }


      @Override
      public TokenTextTypeQuery zeroOrMore() {
        // a zeroOrMore query is already greedy, so it is returned unchanged
        Assume.that(this != wrappedQuery);
        // Wrapping again would give the same counts, so the instance itself is returned.
        return this;
      }


      @Override
      public boolean isConsecutive() {
        return true;
      }


      @Override
      public boolean canMatchZeroTokens() {
        // by definition, this query should return 0 on an empty list
        return true;
      }

    };
  }


  /**
   * Composed queries have null types and consecutive false. Subclasses must take every answer from
   * first and second, never from inherited code that reads types.
   */
  private static abstract class ComposedTokenTextTypeQuery extends TokenTextTypeQuery {

    protected final TokenTextTypeQuery first;
    protected final TokenTextTypeQuery second;


    public ComposedTokenTextTypeQuery(TokenTextTypeQuery first, TokenTextTypeQuery second) {
      // The super types cannot be checked here, but are unused in the abstract methods.
      super(null, false);
      checkNotNull(first, "Parameter first should not be null.");
      checkNotNull(second, "Parameter second should not be null.");
      this.first = first;
      this.second = second;
    }


    @Override
    public abstract boolean matchesAtIndex(List<TokenText> tokenList, int index);


    @Override
    public abstract int typesCount();


    @Override
    public abstract boolean isConsecutive();

  }

}
