/*
 * Turns a parse model tree back into expression text. appendModel skips null or generated nodes
 * and can strip the leading assignment and whitespace from the top node's prepended tokens. It
 * then calls the subclass's appendNode and lets the instrumenter act on the text written from the
 * recorded start offset. appendChildren recurses by looking up each child's builder in the factory
 * by node type, and gives each child its own copy of the options so flags cleared for one child do
 * not reach its siblings. Indentation is added after newline tokens and reduced through the
 * indenter.
 */
package com.torneno.exprdesigner.generation;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import com.torneno.exprdesigner.ParseModelTokenList;
import com.torneno.exprdesigner.TokenTextTypeQuery;
import com.torneno.exprdesigner.util.ExpressionTokensIndenter;
import com.torneno.exprdesigner.util.ExpressionTokensService;

import java.util.Iterator;
import java.util.List;

/**
 * Base class for types which traverse the EagerParseModel. Does not assume function/rule defs, etc
 */
public abstract class BaseExpressionBuilder implements ExpressionBuilder {
    private static final ExpressionInstrumenter INSTRUMENTER = ExpressionInstrumenter.INSTANCE;
    private static final char EXCLAMATION_MARK = '!';

    // OFFSET of prepended and appended tokens
    protected static final int PREPENDED_TOKENS = 0;
    protected static final int APPENDED_TOKENS = 1;

    protected static final int OPEN_PAREN_TOKENS = 1;
    protected static final int CLOSE_PAREN_TOKENS = 2;

    protected static final String NEW_LINE = "\n";
    protected static final String COMMA = Lex.Token.COMMA.getText();
    protected static char NEW_LINE_CHAR = '\n';

    private static final String NULL = "null";

    private static final TokenTextTypeQuery ASSIGNMENT =
            TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.ASSIGNMENT);
    /**
     * Matches every non-assignment token, so removing while it matches consumes everything before
     * the first assignment.
     */
    private static final TokenTextTypeQuery NOT_ASSIGNMENT =
            ASSIGNMENT.negate();
    private static final TokenTextTypeQuery WHITESPACE_OR_NEWLINE =
            TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.WHITESPACE, TokenText.TokenTextType.NEWLINE);

    @Override
    public void appendModel(StringBuilder sb, ParseModel parseModel, ExpressionBuilder.Options options) {
        // Null and generated nodes write nothing, so callers need not filter them first.
        if (isNodeEmptyOrGenerated(parseModel)) {
            return;
        }
        if (options.shouldIsolateExpression()) {
            // Isolation is cleared on the passed options before appendNode runs, so only this top
            // node is stripped; children receive copies of the already-cleared options.
            options.doNotIsolateExpression();
            List<String> prependedTokens = parseModel.getPrependedTokens();
            ParseModelTokenList tokens = ExpressionTokensService.service().toTokenList(prependedTokens);

            //strip prepended tokens up to and including the assignment
            if (tokens.hasTokenType(TokenText.TokenTextType.ASSIGNMENT)) {
                tokens = tokens.removeWhileInclusive(NOT_ASSIGNMENT);
            }
            //strip leading whitespace/newlines
            tokens = tokens.removeWhile(WHITESPACE_OR_NEWLINE);

            // The token list only measures how many leading tokens to drop, and that count is then
            // removed from the front of the list getPrependedTokens returned. For example, 6
            // prepended tokens with 2 left after stripping removes the first 4.
            removeFirst(prependedTokens, prependedTokens.size() - tokens.size());
        }
        // Marks where this node's text begins, so the instrumenter works on exactly the span
        // appendNode writes.
        int instrumentIndex = sb.length();
        appendNode(sb, parseModel, options);
        if (options.shouldInstrumentExpression() && INSTRUMENTER.canBeInstrumented(parseModel)) {
            INSTRUMENTER.instrumentExpression(sb, parseModel, instrumentIndex, options.shouldInstrumentPassthrough());
        }
    }

    protected abstract void appendNode(StringBuilder sb, ParseModel parseModel, ExpressionBuilder.Options options);

    protected static void reduceIndentUsingOptions(ParseModel node, ExpressionBuilder.Options options) {
        if (options.reducesIndent()) {
            reducePrependedIndent(node, options.getReducedIndent(), options.isRootNode());
            reduceAppendedIndent(node, options.getReducedIndent());
        }
    }

    private static boolean isNodeEmptyOrGenerated(ParseModel node) {
        return node == null || node.isGenerated();
    }

    /**
     * A prefix is needed only when the first subtype is function, rule or system rule and the
     * domain is neither DEFAULT nor named "null" in any letter case. A null or empty subtype list
     * never needs one.
     */
    private static boolean requiresDomain(ParseModel parseModel) {
        List<ParseModelNodeSubtype> subtypeList = parseModel.getSubtypes();
        Domain domain = parseModel.getDomain();

        if (subtypeList == null || (subtypeList.size() == 0)
                || domain == Domain.DEFAULT || NULL.equalsIgnoreCase(domain.getDomainName())) {
            return false;
        }
        ParseModelNodeSubtype subtype = subtypeList.get(0);
        return ParseModelNodeSubtype.FUNCTION.equals(subtype)
                || ParseModelNodeSubtype.RULE.equals(subtype)
                || ParseModelNodeSubtype.SYSTEMRULE.equals(subtype);
    }

    protected static void appendInvocationName(StringBuilder sb, ParseModel parseModel) {
        if (requiresDomain(parseModel)) {
            // For example, domain "fn" and name "sum" give fn!sum; without a required domain only
            // sum is written.
            sb.append(parseModel.getDomain().getDomainName()).append(EXCLAMATION_MARK);
        }
        sb.append(parseModel.getName());
    }

    /**
     * Children are written in order, with a comma after each one except the last. A null child
     * list writes nothing.
     */
    protected static void appendChildren(StringBuilder sb, ExpressionBuilder.Options options, ParseModel parent) {
        List<ParseModel> children = parent.getNonGeneratedChildren();
        String childIndent = options.getAddedIndent();

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ParseModel child = children.get(i);

                // Each child gets a fresh copy, so clearing instrumentation or isolation for one
                // child leaves the parent's options and later siblings untouched.
                Options childOptions = options.copy();
                if (!INSTRUMENTER.canChildBeInstrumented(parent, child)) {
                    childOptions.doNotInstrumentExpression();
                }
                boolean childEndsWithNewLine = appendChild(sb, child, childOptions);
                // When a child's text ends in a newline, the added indent is written so the comma
                // or closing text that follows starts indented.
                if (childEndsWithNewLine && options.addsIndent()) {
                    sb.append(childIndent);
                }
                if (i < children.size() - 1) { //not last child
                    sb.append(COMMA);
                }
            }
        }
    }

    private static void appendToken(StringBuilder sb, String indentation, Iterator<String> tokenIterator, String token) {
        sb.append(token);

        // Indentation follows a newline only when more tokens come after it. A trailing newline is
        // left bare for the caller, as appendChildren handles it.
        boolean shouldAddIndent = NEW_LINE.equals(token) && tokenIterator.hasNext();
        if (shouldAddIndent) {
            sb.append(indentation);
        }
    }

    protected static void appendTokens(StringBuilder sb, List<String> tokens, ExpressionBuilder.Options options) {
        Iterator<String> tokenIterator = tokens.iterator();
        while (tokenIterator.hasNext()) {
            String token = tokenIterator.next();

            appendToken(sb, options.getAddedIndent(), tokenIterator, token);
        }
    }

    /**
     * <p>
     * Appends the given parse model to string builder.
     * </p>
     *
     * @param options, cannot be null
     * @return true if the {@link EagerParseModel} ends with a new line
     */
    private static boolean appendChild(StringBuilder sb, ParseModel node, ExpressionBuilder.Options options) {
        if (node == null) {
            return false;
        }
        BaseExpressionBuilder childBuilder =
            ExpressionBuilderFactory.getExpressionBuilder(node.getType());
        childBuilder.appendModel(sb, node, options);
        // Checks the last character of the whole builder, so if a child writes nothing, text that
        // already ended in a newline still counts as ending in one.
        return (sb.length() > 0) && (sb.charAt(sb.length() - 1) == NEW_LINE_CHAR);
    }

    protected static void reducePrependedIndent(ParseModel node, String reducedIndent, boolean isFirstLine) {
        // Only the reduced indent's length is used, so "\t" and " " both reduce by one character.
        new ExpressionTokensIndenter(node).reduceRootPrependedIndent(reducedIndent.length(), isFirstLine);
    }

    protected static void reduceAppendedIndent(ParseModel node, String reducedIndent) {
        new ExpressionTokensIndenter(node).reduceRootAppendedIndent(reducedIndent.length());
    }

    private static void removeFirst(List<String> tokens, int count) {
        // Stops when the list runs out, so a count larger than the list empties it, and a count of
        // zero or less removes nothing.
        while (count > 0 && tokens.size() > 0) {
            tokens.remove(0);
            count--;
        }
    }
}
