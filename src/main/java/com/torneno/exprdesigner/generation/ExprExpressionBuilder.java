/*
 * Writes an expression-type node as text: the added indent, then its prepended tokens, its value
 * and its appended tokens, with newlines inside the token lists indented.
 */
package com.torneno.exprdesigner.generation;

import com.appian.core.base.Assume;
import com.torneno.exprdesigner.ParseModel;

import java.util.List;

/**
 * ExpressionBuilder for a field of {@link ParseModelNodeType#EXPRESSION} type. Simply returns the original
 * tokens from the field's expression.
 */
public class ExprExpressionBuilder extends BaseExpressionBuilder {

    private static final String LITERAL_NODES_SHOULD_HAVE_TWO_TOKENLISTS =
            "EagerParseModel literal nodes should have 2 token lists: prepended & appended";

    @Override
    protected void appendNode(StringBuilder sb, ParseModel node, ExpressionBuilder.Options options) {
        Assume.that(node.getTokens().size() >= 2,
                LITERAL_NODES_SHOULD_HAVE_TWO_TOKENLISTS);
        List<String> prependedTokens = node.getPrependedTokens();

        if (options.addsIndent()) {
            sb.append(options.getAddedIndent());
        }

        // Reduction must run before the root mark is cleared, because it reads isRootNode to
        // decide the first-line handling.
        reduceIndentUsingOptions(node, options);
        options.unmarkAsRootNode();

        appendTokens(sb, prependedTokens, options);
        sb.append(node.getValue());
        appendTokens(sb, node.getAppendedTokens(), options);
    }
}
