/*
 * Maps each parse model node type to one shared builder, which BaseExpressionBuilder uses to pick
 * the builder for each child as it recurses. The builders are created once when the class loads
 * and are shared by every call. Literal, expression, keyworded and positional types have entries.
 */
package com.torneno.exprdesigner.generation;

import com.appian.core.base.Postconditions;
import com.torneno.exprdesigner.ParseModelNodeType;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ExpressionBuilderFactory {

        private static final Map<ParseModelNodeType, BaseExpressionBuilder> expressionBuilderMap =
                ImmutableMap.<ParseModelNodeType, BaseExpressionBuilder> builder()
                .put(ParseModelNodeType.LITERAL, new LiteralExpressionBuilder())
                .put(ParseModelNodeType.EXPRESSION, new ExprExpressionBuilder())
                .put(ParseModelNodeType.KEYWORDED, new KeywordedExpressionBuilder())
                .put(ParseModelNodeType.POSITIONAL, new PositionalExpressionBuilder())
                .build();

    /**
     * Gets the builder for the given parse model node type
     * @param type, cannot be {@code null}
     * @return the builder
     */
    public static BaseExpressionBuilder getExpressionBuilder(ParseModelNodeType type) {
        BaseExpressionBuilder expressionBuilder = expressionBuilderMap.get(type);

        // A type with no entry fails this postcondition rather than returning null to the caller.
        Postconditions.ensureNotNull(expressionBuilder);
        return expressionBuilder;
    }
}
