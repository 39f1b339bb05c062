package com.torneno.exprdesigner;

import static com.torneno.core.expr.TokenText.TokenTextType.COMMENT;
import static com.torneno.core.expr.TokenText.TokenTextType.EQUALS;
import static com.torneno.core.expr.TokenText.TokenTextType.NEWLINE;
import static com.torneno.core.expr.TokenText.TokenTextType.OPEN_PAREN;
import static com.torneno.core.expr.TokenText.TokenTextType.WHITESPACE;
import static com.torneno.exprdesigner.TokenTextTypeQuery.queryByAnyTypes;
import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.core.base.Assume;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for parsing Trees into their individual token components
 */
public class TreeNodeTokensReader {
	private static final TokenTextTypeQuery PREPENDED_TOKENS_QUERY =
			queryByAnyTypes(WHITESPACE, NEWLINE, COMMENT, EQUALS, OPEN_PAREN);
	private static final TokenTextTypeQuery APPENDED_TOKENS_QUERY = queryByAnyTypes(WHITESPACE, NEWLINE, COMMENT);
	private static final TokenTextTypeQuery CLOSE_PAREN_QUERY = queryByAnyTypes(TokenText.TokenTextType.CLOSE_PAREN);
	
	private List<String> prependedTokens;
	private List<String> appendedTokens;
	private Tree node;
	private ParseModelTokenList valueTokens;

	public TreeNodeTokensReader(Tree node) {
		this.node = node;
	}

	/**
	 * Gets a list of prepended tokens as a list of strings.
	 *
	 * @return a list of strings corresponding to this node's prepended tokens
	 */
	private List<String> getPrependedTokensLazy() {
		if (this.prependedTokens == null) {
			final TokenList prependedTokensList = this.getPrependedTokenList(TokenTextTypeQuery.neverMatch());
			this.prependedTokens = prependedTokensList.toTextList();
		}
		// Returns a copy so callers cannot change the cached list.
		return new ArrayList<>(Assume.notNull(this.prependedTokens));
	}
	/**
	 * @return The tokens prepended to this node, also accepting tokens that match any types in tokenWhitelist.
	 * @see #getPrependedTokensLazy()
	 */
	public List<String> getPrependedTokens(TokenText.TokenTextType... tokenWhitelist) {
		if (tokenWhitelist.length == 0) {
			return getPrependedTokensLazy();
		}
		return getPrependedTokens(queryByAnyTypes(tokenWhitelist));
	}
	/**
	 * @return The tokens prepended to this node, also accepting tokens that match the given TokenTextTypeQuery.
	 */
	public List<String> getPrependedTokens(TokenTextTypeQuery query) {
		checkNotNull(query, "Parameter tokenWhiteList should not be null.");
		final ParseModelTokenList tokens = this.getPrependedTokenList(query);
		return tokens.toTextList();
	}
	/**
	 * @return The tokens prepended to this node, also accepting tokens that match the given TokenTextTypeQuery.
	 */
	public ParseModelTokenList getPrependedTokenList(TokenTextTypeQuery query) {
		// Tokens in PREPENDED_TOKENS_QUERY are always kept; any other token must start a match of
		// query. The match's whole length is skipped (minus one for the loop's ++i), and the scan
		// stops at the first token that neither set accepts. The result is the prefix [0, i).
		ParseModelTokenList tokens = new ParseModelTokenList(this.node.getPrependedSourceTokens());
		int i = 0;
		for (; i < tokens.size(); ++i) {
			if (!PREPENDED_TOKENS_QUERY.matchesAtIndex(tokens, i)) {
				int count = query.countMatchedTokensAtIndex(tokens, i);
				if (count <= 0) {
					break;
				}
				i += count - 1;
			}
		}
		return tokens.subList(0, i);
	}
	/**
	 * Gets a list of appended tokens as a list of strings.
	 *
	 * @return a list of strings corresponding to this node's appended tokens
	 */
	public List<String> getAppendedTokens() {
		if (this.appendedTokens == null) {
			final TokenList appendedTokenList = this.getAppendedTokenList();
			this.appendedTokens = appendedTokenList.toTextList();
		}
		return new ArrayList<>(Assume.notNull(this.appendedTokens));
	}
	/**
	 * @return a list of the conceptual appended tokens for this node.
	 */
	public TokenList getAppendedTokenList() {
		return getAppendedTokenList(getOpenParenCount());
	}
	/**
	 * @return a list of the conceptual appended tokens for this node.
	 */
	public ParseModelTokenList getAppendedTokenList(int openParenCount) {
		return getAppendedTokenList(openParenCount, TokenTextTypeQuery.neverMatch());
	}
	/**
	 * @see #getAppendedTokenList(int openParenCount, TokenTextTypeQuery other, boolean removeTrailingComma)
	 */
	public ParseModelTokenList getAppendedTokenList(int openParenCount, TokenTextTypeQuery other) {
		return getAppendedTokenList(openParenCount, other, true);
	}
	/**
	 * @return a list of the conceptual appended tokens for this node.
	 */
	public ParseModelTokenList getAppendedTokenList(int openParenCount, TokenTextTypeQuery other, boolean removeTrailingComma) {
		// Scans backwards from the end. Whitespace, newlines, comments and tokens matched by other
		// are kept. A close paren is kept only while openParenCount is positive, one per open
		// paren in the prepended tokens. Example: with count 2 and trailing ") ) )", only the last
		// two are kept.
		ParseModelTokenList tokens = new ParseModelTokenList(this.node.getAppendedSourceTokens());
		if (removeTrailingComma) {
			tokens = tokens.removeTrailingComma();
		}
		int i = tokens.size() - 1;
		for (; i >= 0; --i ) {
			if (!APPENDED_TOKENS_QUERY.matchesAtIndex(tokens, i)
					&& !other.matchesAtIndex(tokens, i)) {
				if (CLOSE_PAREN_QUERY.matchesAtIndex(tokens, i)
						&& openParenCount > 0) {
					--openParenCount;
				} else {
					break;
				}
			}
		}
		// i is the first rejected index, or -1 when every token is kept.
		return tokens.subList(i + 1, tokens.size());
	}
	/**
	 * @return a list of the conceptual value tokens for this node.
	 */
	public ParseModelTokenList getValueTokens(TokenTextTypeQuery prependedTokensQuery) {
		return getValueTokenList(prependedTokensQuery, false, false);
	}
	/**
	 * Returns all tokens that are between the prologue and epilogue of the function.
	 */
	public ParseModelTokenList getValueTokens() {
		if (valueTokens == null) {
			valueTokens = getValueTokens(TokenTextTypeQuery.neverMatch());
		}
		// The cache covers only the neverMatch query; callers get a copy so the cached list stays
		// unchanged.
		return valueTokens.copy();
	}
	public ParseModelTokenList getValueTokensIncludingAppended(TokenTextTypeQuery prependedQuery) {
		return getValueTokenList(prependedQuery, false, true);
	}
	/**
	 * Gets list of tokens that define the value of this node without the prologue and epilogue tokens of the
	 * TokenTextType in the conceptual stream.
	 *
	 * @param keepPrepended true iff the "prologue" tokens should be kept in the returned list.
	 * @param keepAppended true iff the "epilogue" tokens should be kept in the returned list.
	 * @return the list of tokens appearing in this function's "value"
	 */
	public ParseModelTokenList getValueTokenList(TokenTextTypeQuery query, boolean keepPrepended, boolean keepAppended) {
		final TokenList prependedTokens = this.getPrependedTokenList(query);
		final TokenList appendedTokens = this.getAppendedTokenList(getOpenParenCount(prependedTokens)).removeTrailingComma();
		// Stripping is by count only: the first prepended-size and last appended-size tokens are
		// removed. This relies on those lists being the exact prefix and suffix of getAllTokens().
		ParseModelTokenList valueTokens = new ParseModelTokenList(this.node.getAllTokens()).removeTrailingComma();
		if (valueTokens.size() > 0 && prependedTokens.size() > 0 && !keepPrepended) {
			valueTokens = removePrependedTokens(prependedTokens, valueTokens);
		}
		if (valueTokens.size() > 0 && appendedTokens.size() > 0 && !keepAppended) {
			valueTokens = removeAppendedTokens(appendedTokens, valueTokens);
		}
		return valueTokens;
	}
	/**
	 * Removes appendedTokens from valueTokens.
	 * <p>
	 * @param appendedTokens A list of TokenText that are the appended tokens to this tree node
	 * @param valueTokens all of TokenText that make up this tree node's body
	 * @return valueTokens with all of the appendedTokens removed from it
	 */
	private ParseModelTokenList removeAppendedTokens(TokenList appendedTokens, ParseModelTokenList valueTokens) {
		// When the removed part covers all tokens, the result is empty rather than a
		// negative-length sublist.
		if (appendedTokens.size() >= valueTokens.size()) {
			return new ParseModelTokenList();
		}
		return valueTokens.subList(0, valueTokens.size() - appendedTokens.size());
	}
	/**
	 * Removes prependedTokens from valueTokens.
	 * <p>
	 * @param prependedTokens A list of TokenText that are the prepended tokens to this tree node
	 * @param valueTokens all of TokenText that make up this tree node's body
	 * @return valueTokens with all of the prependedTokens removed from it
	 */
	private ParseModelTokenList removePrependedTokens(TokenList prependedTokens, ParseModelTokenList valueTokens) {
		if (prependedTokens.size() >= valueTokens.size()) {
			return new ParseModelTokenList();
		}
		return valueTokens.subList(prependedTokens.size(), valueTokens.size());
	}
	/**
	 * @return the number of open parentheses in the already-existing prologue tokens for this function.  This is used
	 *         to compute how many of the expected close parentheses this function already has.
	 */
	public int getOpenParenCount() {
		// This count is the number of close parens at the end that belong to this node rather than
		// to the value.
		return getOpenParenCount(getPrependedTokenList(TokenTextTypeQuery.neverMatch()));
	}
	private static int getOpenParenCount(TokenList prependedTokenList) {
		return new ParseModelTokenList(prependedTokenList).countByType(OPEN_PAREN);
	}
	public int getOpenParenCount(TokenTextTypeQuery allowed) {
		return new ParseModelTokenList(getPrependedTokenList(allowed)).countByType(OPEN_PAREN);
	}
}
