/*
 * Renders a keyworded invocation node in this order: added indent, prepended tokens, invocation
 * name, open-paren tokens, children, appended tokens.
 */
package com.torneno.exprdesigner.generation;

import com.appian.core.base.Assume;
import com.torneno.exprdesigner.ParseModel;

import java.util.List;

public class KeywordedExpressionBuilder extends BaseExpressionBuilder {
  private static final int TOKENS_COUNT = 3;

  @Override
  protected void appendNode(StringBuilder sb, ParseModel parseModel, Options options) {
    // The node must carry exactly three token lists, but only the OPEN_PAREN_TOKENS list is
    // written here. Children are rendered by appendChildren.
    Assume.that(parseModel.getTokens().size() == TOKENS_COUNT,
        "Keyworded nodes should have 3 lists of tokens.");

    // Unlike the literal builder, the added indent is written unconditionally, whatever the
    // builder ends with.
    sb.append(options.getAddedIndent());
    reduceIndentUsingOptions(parseModel, options);
    options.unmarkAsRootNode();

    List<String> prependedTokens = parseModel.getPrependedTokens();
    appendTokens(sb, prependedTokens, options);

    appendInvocationName(sb, parseModel);

    List<List<String>> tokens = parseModel.getTokens();
    appendTokens(sb, tokens.get(OPEN_PAREN_TOKENS), options);

    appendChildren(sb, options, parseModel);

    List<String> appendedTokens = parseModel.getAppendedTokens();
    appendTokens(sb, appendedTokens, options);
  }

}
