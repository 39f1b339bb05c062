package com.torneno.exprdesigner;

import static com.appian.core.base.Postconditions.ensureNotNull;
import static com.torneno.core.expr.TokenText.TokenTextType.ASSIGNMENT;
import static com.torneno.core.expr.TokenText.TokenTextType.COMMENT;
import static com.torneno.core.expr.TokenText.TokenTextType.FUNCTIONAL;
import static com.torneno.core.expr.TokenText.TokenTextType.NEWLINE;
import static com.torneno.core.expr.TokenText.TokenTextType.WHITESPACE;
import static com.torneno.exprdesigner.TokenTextTypeQuery.queryByAnyTypes;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.ListAtIndices;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.core.expr.tree.Variable;
import com.torneno.exprdesigner.util.UnlimitedParameterReader;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Provides an interface over the tree node objects for objects that need more complex access to the node like
 * returning the tokens or inputs.
 */
public abstract class TreeNodeReader {
	private static final TokenTextTypeQuery ASSIGNMENT_TOKEN_QUERY = queryByAnyTypes(ASSIGNMENT);
	private static final TokenTextTypeQuery OPEN_BRACE_QUERY = queryByAnyTypes(TokenText.TokenTextType.OPEN_BRACE);
	private static final TokenTextTypeQuery CLOSE_BRACE_QUERY = queryByAnyTypes(TokenText.TokenTextType.CLOSE_BRACE);
	private static final TokenTextTypeQuery NOT_CLOSE_PAREN_QUERY = queryByAnyTypes(TokenText.TokenTextType.CLOSE_PAREN)
			.negate();
	private static final TokenTextTypeQuery CLOSE_PAREN_TOKENS_QUERY = queryByAnyTypes(TokenText.TokenTextType.CLOSE_PAREN,
			WHITESPACE, NEWLINE, COMMENT);
	private static final TokenTextTypeQuery NOT_OPEN_PAREN_QUERY = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.OPEN_PAREN)
			.negate();
	private static final TokenTextTypeQuery FUNCTIONAL_TOKEN_QUERY = queryByAnyTypes(FUNCTIONAL);
	/**
	 * Matches a keyword assignment such as "a :" or "a: ": one FUNCTIONAL token, any run of
	 * whitespace, newlines or comments, then the ASSIGNMENT token, so "a :" counts as three
	 * tokens.
	 */
	private static final TokenTextTypeQuery ASSIGNMENT_QUERY = FUNCTIONAL_TOKEN_QUERY.and(queryByAnyTypes(WHITESPACE,
			NEWLINE, COMMENT).zeroOrMore()).and(ASSIGNMENT_TOKEN_QUERY);
	private static final TokenTextTypeQuery OPEN_BRACE_OR_ASSIGNMENT = ASSIGNMENT_QUERY.or(OPEN_BRACE_QUERY);
	private static final String NOT_TREE_EVALUABLE = "Current node [%s] is not an instance of TreeEvaluable";
	private static final String NODE_ID_IS_NULL = "Cannot get the name for the node [%s] because node.getId() is null.";
	
	/**
	 * Package-visible and non-final so it can be replaced; create always goes through it and
	 * rejects a null reader.
	 */
	@VisibleForTesting
	static TreeNodeReaderFactory FACTORY = new TreeNodeReaderFactory();
	private final Tree node;
	/**
	 * Created eagerly; the body reader and unlimited-parameter reader are created on first use
	 * instead.
	 */
	private String nodeName;
	private TreeNodeBodyReader inputsReader;
	private TreeNodeTokensReader tokensReader;
	private UnlimitedParameterReader unlimitedParameterHelper;

	protected TreeNodeReader(final Tree node) {
		this.node = node;
		this.tokensReader = new TreeNodeTokensReader(node);
	}

	public static TreeNodeReader create(Tree node) {
		return ensureNotNull(FACTORY.create(node));
	}
	/**
	 * Gets the expression source for current Tree node without any of it's ancestors or children.
	 * 
	 * @return source expression for current Tree node without including ancestors or children
	 */
	public String getIsolatedSource() {
		final StringBuilder sb = new StringBuilder();
		this.node.appendIsolatedString(sb, false);
		return sb.toString();
	}

	/**
	 * Gets the name for this Tree node, if it exists. Throws an error if used on list object since a list should
	 * not have a name. Check instance type before calling this method.
	 * 
	 * @return resolved name for current Tree node
	 */
	public String getNodeName() {
		// The name is cached only after a successful lookup. Lists and nodes without an id throw
		// IllegalStateException on every call.
		if (this.nodeName == null) {
			checkState(!(this.node instanceof ListAtIndices), "Lists do not have names. Node: %s", this.node);
			checkState(this.node.getId() != null, NODE_ID_IS_NULL, this.node);
			this.nodeName = this.node.getId()
					.getOriginalKey();
		}
		return ensureNotNull(this.nodeName);
	}

	/**
	 * Gets the index of the child tree node from the Tree node body.
	 * 
	 * @param child child to get index for
	 * @return index for child, or -1 if no index could be determined.
	 */
	public int getIndexForChild(final Tree child) {
		checkNotNull(child, "Parameter child should not be null.");
		return this.getBodyReader()
				.getIndexForChild(child);
	}

	/**
	 * Returns whether the node is the last child in the body of the current Tree node.
	 * <p>
	 * This is used to determine whether a child of a function such as 'with( a: 1, b:2, index(a, 1) )' is a
	 * variable declaration or the expression that references the declared variables.
	 * 
	 * @param child the tree node to check
	 * @return true if the child is at the end of the tree body otherwise false.
	 */
	public boolean isLastChild(final Tree child) {
		checkNotNull(child, "Parameter child should not be null.");
		return this.getBodyReader()
				.isLastChild(child);
	}

	/**
	 * Get the child for a keyword.
	 * <p>
	 * This method uses the known keywords of a tree to determine which children (if any) correspond to which keywords. If this
	 * method returns null that can mean one of two things. Either that there is no child specified in that keyword location (for
	 * example, there is no trailing parameter in with(foo, bar, ) -> with only has two parameters, the trailing comma has no
	 * parameter after it), or that there are not enough parameters in the tree to correspond with that keyword (with(foo) ->
	 * with only has one parameter, it does not have parameters corresponding with any non-matching keywords).
	 * 
	 * @param keyword corresponding to child in question, it cannot be null or empty
	 * @return {@link #getChildForKeyword(String, String[])}
	 */
	public Tree getChildForKeyword(final String keyword) {
		checkState(this.node instanceof TreeEvaluable, NOT_TREE_EVALUABLE, this.node);
		return this.getChildForKeyword(keyword, ((TreeEvaluable)this.node).getKeywords());
	}

	/**
	 * Gets the keywords that do not match the inputs in the signature.
	 * 
	 * @param docReader reader to get the signature inputs from
	 * @return keywords of this node that do not match the signature input names
	 */
	public String[] getNonSignatureKeywords(final ExpressionDocumentationReader docReader) {
		checkState(this.node instanceof TreeEvaluable, NOT_TREE_EVALUABLE, this.node);
		final String[] signatureInputNames = docReader.getInputNames(this.getNodeName());
		return this.getBodyReader()
				.getNonMatchingKeywords(signatureInputNames);
	}
	
	/**
	 * Version which takes in the subtype for the node so that it appropriately computes the docs
	 * @param docReader provider of doc info
	 * @param subtype subtype of the node
	 * @return non-signature keywords
	 */
	public String[] getNonSignatureKeywords(final ExpressionDocumentationReader docReader, final ParseModelNodeSubtype subtype) {
		checkState(this.node instanceof TreeEvaluable, NOT_TREE_EVALUABLE, this.node);
		String[] signatureInputNames = null;
		// A null subtype falls back to the generic input lookup; any subtype other than RULE,
		// SYSTEMRULE or FUNCTION is rejected with an AppianRuntimeException.
		if (subtype == null) {
			signatureInputNames = docReader.getInputNames(this.getNodeName());
		} else if (ParseModelNodeSubtype.RULE == subtype) {
			signatureInputNames = docReader.getUserRuleInputNames(this.getNodeName());
		} else if (ParseModelNodeSubtype.SYSTEMRULE == subtype) {
			signatureInputNames = docReader.getSystemRuleInputNames(this.getNodeName());
		} else if (ParseModelNodeSubtype.FUNCTION == subtype) {
			signatureInputNames = docReader.getFunctionInputNames(this.getNodeName());
		} else {
			throw new AppianRuntimeException(ErrorCode.ID_DESIGN_VIEW_UNEXPECTED_ERROR);
		}
		return this.getBodyReader()
				.getNonMatchingKeywords(signatureInputNames);
	}

	/**
	 * Gets the line that this Tree node spans from in the full source.
	 * 
	 * @return Line that this source span starts at.
	 */
	public int getLineNumber() {
		return this.node.getSpanLine();
	}

	/**
	 * Get the child for a keyword.
	 * 
	 * @param keyword corresponding to child in question, it cannot be null or empty.
	 * @param keywords possible keywords for this TreeNode.
	 * @return {@link TreeNodeBodyReader#getChildForKeyword(String, String[])}
	 */
	public Tree getChildForKeyword(final String keyword, final String[] keywords) {
		checkArgument(!Strings.isNullOrEmpty(keyword), "Parameter keyword shouldn't be null or empty.");
		checkState(this.node instanceof TreeEvaluable, NOT_TREE_EVALUABLE, this.node);
		return this.getBodyReader()
				.getChildForKeyword(keyword, keywords);
	}

	public String getKeywordForChild(final ExpressionDocumentationReader docService, final Tree child) {
		checkNotNull(child, "Parameter child should not be null.");
		checkState(this.node instanceof TreeEvaluable, NOT_TREE_EVALUABLE, this.node);
		return ensureNotNull(this.getBodyReader()
				.getKeywordForChild(docService, child));
	}

	/**
	 * Returns all of the keywords contained within the node. This will be an array of keywords that correspond to the
	 * child body, based on the actual children and keywords on the tree.
	 * 
	 * @param docService provides documentation support for resolving node names to Domain and Signatures.
	 * @param domain node's domain (optional)
	 * @return array of string keywords underneath the Tree node.
	 */
	public String[] getAllNodeKeywords(final ExpressionDocumentationReader docService, final Domain domain) {
		checkNotNull(docService, "Parameter docService should not be null.");
		return ensureNotNull(this.getBodyReader()
				.getAllNodeKeywords(docService, domain));
	}

	/**
	 * See {@link #getAllNodeKeywords(ExpressionDocumentationReader, Domain)}.
	 * 
	 * @param docService provides documentation support for resolving node names to Domain and Signatures.
	 * @return see {@link #getAllNodeKeywords(ExpressionDocumentationReader, Domain)}.
	 */
	public String[] getAllNodeKeywords(final ExpressionDocumentationReader docService) {
		checkNotNull(docService, "Parameter docService should not be null.");
		return ensureNotNull(this.getBodyReader()
				.getAllNodeKeywords(docService));
	}

	/**
	 * Determines if this is an explicit system rule call.
	 * 
	 * @return true if this Tree node is a free form rule whose rule is a system rule, or if it has the sys! domain.
	 */
	public boolean isExplicitSystemRuleCall() {
		// && binds tighter than ||, so this is (free-form rule whose rule is system) OR sys!
		// domain; the cast runs only after the type check passes.
		return isExplicitFreeformRuleType() && ((FreeformRule)this.node).getRule().isSystem() ||
				this.hasSystemRuleDomain();
	}

	/**
	 * Does this TreeNode represent a rule that has the Domain.SYS. e.g. sys!sum() etc
	 * 
	 * @return true if it does otherwise false.
	 */
	private boolean hasSystemRuleDomain() {
		return this.node.getId() != null && Domain.SYS.equals(this.node.getId().getDomain());
	}

	/**
	 * Determines if the input node is a rule call but with an explicit rule! qualification.
	 * 
	 * e.g. rule!DEMO_SUM_AGE(4, 5).
	 * 
	 * @return true if this Tree node represents a explicit rule call, where the input node represents a free form rule.
	 */
	public boolean isExplicitFreeformRuleCall() {
		// When the node has an id, only its domain decides; the FreeformRule type check is used
		// only for nodes without an id.
		if (this.node.getId() != null) {
			return Domain.RULE.equals(this.node.getId().getDomain()) || this.hasSystemRuleDomain();
		}
		return this.isExplicitFreeformRuleType();
	}

	/**
	 * Is the Tree node represent an explicit free form rule type, note that this requires a type check against the
	 * FreeformRule class type, and does not consider the id values like node name or domain.
	 * 
	 * @return return the free-form rule check.
	 * @see #getChildForKeyword(String, String[])
	 */
	public boolean isExplicitFreeformRuleType() {
		checkNotNull(this.node, "node should not be null.");
		return FreeformRule.class.isAssignableFrom(this.node.getClass());
	}

	/**
	 * Determine if the child is a variable declaration
	 * 
	 * @param child
	 * @return true if the child passed is a variable declaration; false if not.
	 */
	public boolean isChildVariableDeclaration(final Tree child) {
		checkNotNull(child);
		// Only load and with (any case) declare variables, and their last child is the expression
		// using them, not a declaration. Throws for nodes without a name, as getNodeName does.
		return (this.getNodeName()
				.equalsIgnoreCase("load") || this.getNodeName()
				.equalsIgnoreCase("with")) && !this
				.isLastChild(child);
	}

	/**
	 * @return True if the node source contains the domain name followed by "!" and the node name, e.g. fn!sum.
	 */
	public boolean hasDomain(final Domain domain) {
		checkNotNull(domain, "Parameter domain should not be null.");
		final String nodeSource = this.getNodeSource(false)
				.toLowerCase()
				.trim();
		final String nodeName = this.getNodeName()
				.toLowerCase()
				.trim();
		// Plain substring test on the lower-cased source without comments. For domain "fn" and
		// name "sum" it looks for "fn!sum". A null source gives "", which never matches.
		return nodeSource.contains(domain.getDomainName() + "!" + nodeName);
	}

	public boolean hasCallableDomain() {
		return this.hasDomain(Domain.FN) || this.hasDomain(Domain.SYS) || this.hasDomain(Domain.RULE);
	}

	public Domain getCallableDomain() {
		// Order matters: FN, then SYS, then RULE; the first match wins, and null means no callable
		// domain.
		if (this.hasDomain(Domain.FN)) {
			return Domain.FN;
		}
		if (this.hasDomain(Domain.SYS)) {
			return Domain.SYS;
		}
		if (this.hasDomain(Domain.RULE)) {
			return Domain.RULE;
		}
		return null;
	}

	/**
	 * Get the source for the Tree node.
	 * 
	 * @param includeComments whether comments are included in the returned source.
	 * @return the source expression for this tree node, or an empty string if the node has no source
	 */
	private String getNodeSource(final boolean includeComments) {
		return this.node.getSource() == null ? "" : this.node.getSource()
				.toString(includeComments);
	}

	private TreeNodeBodyReader getBodyReader() {
		if (this.inputsReader == null) {
			this.inputsReader = new TreeNodeBodyReader(this.node);
		}
		return this.inputsReader;
	}

	/**
	 * Determines if the child is explicit keyworded.
	 * 
	 * @param child
	 * @return true if the child is explicitly keyworded.
	 */
	public boolean isChildExplicitlyKeyworded(final Tree child) {
		return this.getBodyReader().doesChildHaveExplicitKeyword(child);
	}

	/**
	 * Determines the number of children in the {@link Tree} model.
	 */
	public int getTreeChildCount() {
		// A null body counts as zero children.
		return this.node.getBody() == null ? 0 : this.node.getBody().length;
	}

	/**
	 * @return true if it is a Variable
	 */
	public boolean isVariable() {
		return this.node instanceof Variable;
	}

	public boolean hasDeferredArgument() {
		return this.getBodyReader().hasDeferredArgument();
	}

	public boolean hasChildren() {
		return this.getBodyReader()
				.hasChildren();
	}

	/**
	 * The helper is built from the docService of the first call and reused afterwards, so later
	 * calls ignore a different docService.
	 */
	public boolean isUnlimitedParam(final ExpressionDocumentationReader docService, final int zeroBasedChildIndex) {
		checkNotNull(docService, "Parameter docService should not be null.");
		checkArgument(zeroBasedChildIndex >= 0, "Precondition failure: zeroBasedChildIndex >= 0 was false.");
		if (this.unlimitedParameterHelper == null) {
			this.unlimitedParameterHelper = new UnlimitedParameterReader(docService);
		}
		return this.unlimitedParameterHelper.isUnlimitedParam(
				this.getCallableDomain(),
				this.getNodeName(),
				this.getTreeChildCount(),
				this.getAllNodeKeywords(docService).length,
				zeroBasedChildIndex);
	}

	/**
	 * Returns whether this node has explicit keywords.
	 * 
	 * @return true if the node is a TreeEvaluable with at least one keyword
	 */
	public boolean hasExplicitKeywords() {
		// Non-TreeEvaluable nodes and null keyword arrays both count as having no explicit
		// keywords.
		if (!(this.node instanceof TreeEvaluable)) {
			return false;
		}
		final String[] keywords = ((TreeEvaluable)this.node).getKeywords();
		return keywords != null && keywords.length > 0;
	}

	/**
	 * Gets a list of the tokens appearing in this node's prepended tokens.
	 *
	 * @return Prepended tokens as a list of strings
	 */
	public List<String> getPrependedTokens() {
		return this.tokensReader.getPrependedTokens();
	}
	
	/**
	 * Same as above method except it includes all tokens that match ASSIGNMENT_QUERY.
	 */
	public List<String> getPrependedTokensWithAssignment() {
		return this.tokensReader.getPrependedTokens(ASSIGNMENT_QUERY);
	}

	/**
	 * Gets a list of the tokens appearing in this node's appended tokens.
	 *
	 * @return appended tokens as a list of strings
	 */
	public List<String> getAppendedTokens() {
		return this.tokensReader.getAppendedTokens();
	}

	/**
	 * A child's prepended scan also passes over its "name:" assignment, so open parens after it
	 * are counted. If the prepended tokens are "a", ":", "(", the plain count is 0 (the scan stops
	 * at "a") while the child count is 1.
	 */
	public List<String> getAppendedTokens(final boolean isChild) {
		final int openParenCount;
		if (isChild) {
			openParenCount = this.tokensReader.getOpenParenCount(ASSIGNMENT_QUERY);
		} else {
			openParenCount = this.tokensReader.getOpenParenCount();
		}
		return this.tokensReader.getAppendedTokenList(openParenCount).toTextList();
	}

	/**
	 * Gets the list of tokens making up the value of this node, without its prepended and appended tokens.
	 *
	 * @return the list of tokens appearing in this node's "value"
	 */
	public ParseModelTokenList getValueTokens() {
		return this.tokensReader.getValueTokens();
	}

	/**
	 * Gets the value tokens of this node, also excluding prepended tokens that match ASSIGNMENT_QUERY.
	 */
	public ParseModelTokenList getValueTokensWithoutAssignment() {
		return this.tokensReader.getValueTokens(ASSIGNMENT_QUERY);
	}
	/**
	 * Returns the tokens of this function's invocation after the function name, up to and including the open
	 * parenthesis.
	 */
	public List<String> getInvocationOpenParenTokens() {
		// Drop the prepended tokens and any assignment, then the leading function name, then keep
		// everything up to and including the first open paren.
		ParseModelTokenList tokens = this.tokensReader.getValueTokens(ASSIGNMENT_QUERY);
		tokens = tokens.removeWhile(FUNCTIONAL_TOKEN_QUERY);
		tokens = tokens.takeWhileInclusive(NOT_OPEN_PAREN_QUERY);
		return tokens.toTextList();
	}
	/**
	 * Returns the trailing tokens of this function's invocation, including its close parentheses.
	 */
	public List<String> getInvocationCloseParenTokens() {
		// Scanning from the end is done on the reversed list, which is reversed back before
		// returning so the source order is kept.
		ParseModelTokenList tokens = this.tokensReader.getValueTokensIncludingAppended(ASSIGNMENT_QUERY);
		tokens = tokens.reverse();
		final int expectedCloseParenTokens;
		// Without children, only close parens, whitespace, newlines and comments at the end belong
		// to the invocation.
		if (!this.hasChildren()) {
			tokens = tokens.takeWhile(CLOSE_PAREN_TOKENS_QUERY);
		} else {
			// Open parens in the prepended tokens, assignment included, wrap this node, so their
			// close parens also sit at the end and are allowed through before the scan stops.
			expectedCloseParenTokens = this.tokensReader.getOpenParenCount(ASSIGNMENT_QUERY);
			tokens = tokens.takeWhileInclusive(NOT_CLOSE_PAREN_QUERY
					.allow(expectedCloseParenTokens));
		}
		tokens = tokens.reverse();
		tokens = tokens.removeTrailingComma();
		return tokens.toTextList();
	}

	/**
	 * Returns this node's prepended tokens up to and including either the assignment token or the open brace token.
	 */
	public List<String> getPrependedTokensWithOpenBrace() {
		// The scan passes over both a "name:" assignment and open braces, so either can be part of
		// the returned prefix.
		final TokenList prependedTokenList = this.tokensReader.getPrependedTokenList(OPEN_BRACE_OR_ASSIGNMENT);
		return prependedTokenList.toTextList();
	}

	/**
	 * Gets a list of appended tokens up to and including the close brace belonging to this node (i.e. not including
	 * delimiters or close braces of children.  If there is no appended close brace, the entire list of appended tokens
	 * will be returned.
	 */
	public List<String> getAppendedTokensWithCloseBrace() {
		return getAppendedTokensWithCloseBrace(false);
	}

	/**
	 * Gets a list of appended tokens up to and including the close brace belonging
	 * to this node (i.e. not including delimiters or close braces of children.
	 * If there is no appended close brace, the entire list of appended tokens
	 * will be returned.
	 * @param isChild whether this node is located as a child in a function, in which case a trailing comma is removed.
	 */
	public List<String> getAppendedTokensWithCloseBrace(final boolean isChild) {
		final int expectedCloseParenCount = this.tokensReader.getOpenParenCount(ASSIGNMENT_QUERY);
		// isChild decides whether a trailing comma is dropped; the no-argument overload keeps it.
		// CLOSE_BRACE tokens are accepted in the trailing scan alongside whitespace, newlines and
		// comments.
		final TokenList tokens = this.tokensReader.getAppendedTokenList(expectedCloseParenCount, CLOSE_BRACE_QUERY, isChild);
		return tokens.toTextList();
	}

}
