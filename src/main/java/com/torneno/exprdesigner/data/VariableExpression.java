/*
 * Parses expression text into a variable reference made of a domain, a name and any trailing
 * indexing tokens. The factories lex the text, keep only the tokens before the first assignment,
 * and drop whitespace, comments and newlines. They then validate with an indexing validator for
 * references or a non-indexing one for definitions. Text that fails returns a shared invalid
 * sentinel whose getName and getDomain throw. A name with the default domain gets the override
 * domain, local unless one is given, in both its Id and its stored expression text. Equality,
 * hashing and ordering use the domain and the case-insensitive name, and equality and hashing also
 * use the indices.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.ParseModelTokenList;
import com.torneno.exprdesigner.TokenTextTypeQuery;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsNameFormatter;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VariableExpression implements Comparable<VariableExpression>, VariableId {

	private static final char BANG = '!';
	private static final char SINGLE_QUOTE = '\'';
	private static final String INVALID_VARIABLE_HAS_NO_DOMAIN = "An invalid variable does not have a domain.";
	private static final String INVALID_VARIABLE_HAS_NO_NAME = "An invalid variable does not have a name.";
	/**
	 * Each sentinel has its own Id instance. Invalid variables are compared by Id identity in
	 * equals, so each sentinel equals only itself.
	 */
	private static final com.torneno.core.expr.Id ID_NOT_VARIABLE = new com.torneno.core.expr.Id(
			VariableExpression.class.getSimpleName(), "_-=[{('NOT_VARIABLE')}]=-_");
	private static final com.torneno.core.expr.Id ID_NOT_VARIABLE_DEFINITION = new com.torneno.core.expr.Id(
			VariableExpression.class.getSimpleName(), "_-=[{('NOT_VARIABLE_DEFINITION')}]=-_");
	private static final TokenTextTypeQuery COMMENTS_WHITESPACE_AND_NEWLINE = TokenTextTypeQuery.queryByAnyTypes(
			TokenText.TokenTextType.WHITESPACE,
			TokenText.TokenTextType.COMMENT,
			TokenText.TokenTextType.NEWLINE
	);
	/**
	 * Stopping at the first assignment token lets a definition written with its value parse as
	 * just its left-hand side.
	 */
	private static final TokenTextTypeQuery NOT_ASSIGNMENT = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.ASSIGNMENT).negate();
	/**
	 * Callers test isValidVariable() on the result rather than checking for null.
	 */
	private static final VariableExpression INVALID_VARIABLE = new InvalidVariableExpression(
			ID_NOT_VARIABLE,
			"reference"
	);
	private static final VariableExpression INVALID_VARIABLE_DEFINITION = new InvalidVariableExpression(
			ID_NOT_VARIABLE_DEFINITION,
			"definition");
	private static VariableTokenListValidator indexingTokenListValidator = new VariableTokenListValidator(true);
	private static VariableTokenListValidator nonIndexingTokenListValidator = new VariableTokenListValidator(false);

	private final Id variableId;
	private final String variableIdExpression;
	private final TokenList indices;

	/**
	 * Private, so instances come only from the factories or the sentinel subclass. A null id,
	 * original key, expression or index list fails at once.
	 */
	private VariableExpression(Id variableId, String variableIdExpression, TokenList indices) {
		this.variableId = Preconditions.checkNotNull(variableId);
		Preconditions.checkNotNull(variableId.getOriginalKey());
		this.variableIdExpression = Preconditions.checkNotNull(variableIdExpression);
		this.indices = Preconditions.checkNotNull(indices);
	}

	public static VariableExpression create(String expression) {
		return create(Domain.LOCAL, expression);
	}

	public static VariableExpression create(Domain overrideDomain, String expression) {
		return createVariableExpression(overrideDomain, expression, indexingTokenListValidator, INVALID_VARIABLE);
	}

	public static VariableExpression createVariableDefinition(String expression) {
		return createVariableDefinition(Domain.LOCAL, expression);
	}

	public static VariableExpression createVariableDefinition(Domain overrideDomain, String expression) {
		return createVariableExpression(overrideDomain, expression, nonIndexingTokenListValidator, INVALID_VARIABLE_DEFINITION);
	}

	private static VariableExpression createVariableExpression(Domain overrideDomain, String expression,
			VariableTokenListValidator validator, VariableExpression invalidVariable) {
		// The tokens are validated first, so createVariable only ever sees tokens that hold a
		// non-empty variable token in a standard domain.
		TokenList tokens = getVariableTokens(expression);
		if (!isValidVariable(tokens, validator)) {
			return invalidVariable;
		}
		return createVariable(overrideDomain, tokens);
	}

	private static VariableExpression createVariable(Domain overrideDomain, TokenList tokens) {
		Preconditions.checkArgument(tokens.size() > 0, "Token lists must be at least one item.");
		// Splits the tokens into the variable token and the indexing tokens that follow it.
		TokenListDerivedVariable derivedVariable = TokenListDerivedVariable.create(tokens);
		String idExpression = getVariableIdExpression(overrideDomain, derivedVariable.getVariable());
		Id idToken = getVariableIdWithDomain(overrideDomain, derivedVariable.getVariable());
		return new VariableExpression(
				idToken,
				idExpression,
				derivedVariable.getIndexing());
	}

	/**
	 * The domain is inserted only when the token has the default domain and the override is not
	 * the default. Example with an override domain named d: x becomes d!x, 'x y' becomes 'd!x y',
	 * and !x becomes d!x without a doubled bang.
	 */
	private static String getVariableIdExpression(Domain overrideDomain, TokenText idTokenText) {
		Id idToken = getVariableId(idTokenText);
		String idExpression = idTokenText.toString(false);
		if (idToken.isDefaultDomain() && !Domain.DEFAULT.isDomain(overrideDomain)) {
			String overrideDomainName = overrideDomain.getDomainName();
			StringBuilder builder = new StringBuilder();
			if (idExpression.charAt(0) == SINGLE_QUOTE) {
				builder.append(SINGLE_QUOTE).append(overrideDomainName);
				if (idExpression.charAt(1) != BANG) {
					builder.append(BANG);
				}
				return builder.append(idExpression.substring(1)).toString();
			} else {
				builder.append(overrideDomainName);
				if (idExpression.charAt(0) != BANG) {
					builder.append(BANG);
				}
				return builder.append(idExpression).toString();
			}
		} else {
			return idExpression;
		}
	}

	private static TokenList getVariableTokens(String expression) {
		Lex lex = new Lex(expression, true);
		ParseModelTokenList tokens = new ParseModelTokenList(lex.getTokens());
		tokens = tokens.takeWhile(NOT_ASSIGNMENT);
		tokens = tokens.removeAll(COMMENTS_WHITESPACE_AND_NEWLINE);
		return tokens;
	}

	/**
	 * There are three checks in turn: the validator, a non-empty variable token, and a standard
	 * domain on that token's Id.
	 */
	private static boolean isValidVariable(TokenList tokens, VariableTokenListValidator validator) {
		if (!validator.validate(tokens)) {
			return false;
		}
		TokenListDerivedVariable derivedVariable = TokenListDerivedVariable.create(tokens);
		TokenText variableToken = derivedVariable.getVariable();
		if (!isValidVariable(variableToken)) {
			return false;
		}
		Id id = getVariableId(variableToken);
		return id.getDomain().isStandard();
	}

	private static boolean isValidVariable(TokenText token) {
		return token != null && !"".equals(token.toString(false));
	}

	/**
	 * When the lexer did not produce an Id token, its text is wrapped in a new Id.
	 */
	private static Id getVariableId(TokenText token) {
		Preconditions.checkArgument(isValidVariable(token));
		Id idToken;
		if (!(token.getToken() instanceof Id)) {
			idToken = new Id(token.toString(false));
		} else {
			idToken = (Id) token.getToken();
		}
		return idToken;
	}

	/**
	 * An explicit domain in the text wins. Only a default-domain Id is rebuilt with the override
	 * domain and its original key.
	 */
	private static Id getVariableIdWithDomain(Domain overrideDomain, TokenText token) {
		Id idToken = getVariableId(token);
		if (idToken.isDefaultDomain()) {
			return new Id(overrideDomain, idToken.getOriginalKey());
		} else {
			return idToken;
		}
	}

	@Override
	public Domain getDomain() {
		// In this class isValidVariable() is always true, so this check never fails here. The
		// sentinel subclass overrides this method to throw directly.
		Preconditions.checkState(isValidVariable(), INVALID_VARIABLE_HAS_NO_DOMAIN);
		return variableId.getDomain();
	}

	@Override
	public String getName() {
		Preconditions.checkState(isValidVariable(), INVALID_VARIABLE_HAS_NO_NAME);
		return variableId.getOriginalKey();
	}

	@Override
	public String getNameWithDomain() {
		Preconditions.checkState(isValidVariable(), INVALID_VARIABLE_HAS_NO_NAME);
		return (variableId.getDomain().toString() + BANG) + variableId.getOriginalKey();
	}

	public boolean isValidVariable() {
		return true;
	}

	@Override
	public String getExpressionableName() {
		return VariableBindingsNameFormatter.formatExpressionableName(variableId.getOriginalKey(), false);
	}

	@Override
	public String getExpressionWithDomain() {
		// This is the stored text with its original quoting kept and any override domain already
		// inserted by getVariableIdExpression.
		return variableIdExpression;
	}

	public boolean hasIndexing() {
		return indices.size() > 0;
	}

	/**
	 * The variable name with its domain followed by its indices. It distinguishes
	 * one index from the other.
	 */
	public String getIndexedNameWithDomain() {
		// Index tokens are joined with no separator, so the output reads the same as the source
		// without the dropped whitespace.
		return getNameWithDomain() + StringUtils.join(indices, "");
	}

	/**
	 * The raw expression form of the variable name with its domain, followed by its indices.
	 */
	public String getIndexedExpressionWithDomain() {
		return getExpressionWithDomain() + StringUtils.join(indices, "");
	}

	@Override
	public int compareTo(final VariableExpression otherVariable) {
		// Variables are ordered by domain, then by name ignoring case. Indices play no part here,
		// and invalid variables throw from getDomain.
		int domainComparison = getDomain().compareTo(otherVariable.getDomain());
		if (domainComparison == 0) {
			String lowerCaseName = getName().toLowerCase();
			String otherLowerCaseName = otherVariable.getName().toLowerCase();
			return lowerCaseName.compareTo(otherLowerCaseName);
		}
		return domainComparison;
	}

	@Override
	public final boolean equals(Object other) {
		if ((other == null) || !(other instanceof VariableExpression)) {
			return false;
		}
		VariableExpression otherVariable = (VariableExpression) other;
		// This branch avoids calling getDomain or getName, which throw on the sentinel.
		if (!isValidVariable() || !otherVariable.isValidVariable()) {
			return variableId == otherVariable.variableId;
		}
		// Domains are compared by reference and names ignoring case, so X and x are equal.
		// hashCode lowercases the name to stay consistent with this.
		return ((getDomain() == otherVariable.getDomain())
				&& getName().equalsIgnoreCase(otherVariable.getName()))
				&& Objects.equals(indices, otherVariable.indices);
	}

	@Override
	public final int hashCode() {
		// Returns a fixed value for invalid variables, so hashing never reaches the throwing
		// getters.
		if (!isValidVariable()) {
			return 0;
		}
		HashCodeBuilder builder = new HashCodeBuilder()
				.append(getDomain())
				.append(getName().toLowerCase())
				.append(indices);
		return builder.build();
	}

	@Override
	public String toString() {
		// A default-domain variable prints as its bare name. Any other prints as domainName!name.
		if (Domain.DEFAULT.isDomain(getDomain())) {
			return getName();
		}
		return getDomain().getDomainName() + BANG + getName();
	}

	/**
	 * Invalid sentinel, built with an empty TokenList so that hasIndexing() is false. Its
	 * expression text is its Id's toString().
	 */
	private static final class InvalidVariableExpression extends VariableExpression {

		private String variableTypeMessage;

		public InvalidVariableExpression(Id variableId, String variableTypeMessage) {
			super(variableId,
					variableId.toString(),
					new TokenList());
			this.variableTypeMessage = variableTypeMessage;
		}

		/**
		 * The message names reference or definition, so the caller can tell which factory rejected
		 * the text.
		 */
		@Override
		public String getName() {
			throw new IllegalStateException(String.format("An invalid variable %s does not have a name.",
					variableTypeMessage));
		}

		@Override
		public Domain getDomain() {
			throw new IllegalStateException(String.format("An invalid variable %s does not have a domain.",
					variableTypeMessage));
		}

		@Override
		public boolean isValidVariable() {
			return false;
		}

		@Override
		public String toString() {
			return String.format("Invalid variable %s.", variableTypeMessage);
		}
	}
}
