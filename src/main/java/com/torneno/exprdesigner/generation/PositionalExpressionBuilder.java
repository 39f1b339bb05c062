/*
 * Renders a positional node: prepended tokens, then the invocation name and open-paren tokens
 * unless the node is a list, then children, then appended tokens. Any non-positional node type is
 * rejected with the offending type in the message.
 */
package com.torneno.exprdesigner.generation;

import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNodeType;
import com.google.common.base.Preconditions;

import java.util.List;

public class PositionalExpressionBuilder extends BaseExpressionBuilder {

  private static final String ONLY_HANDLES_POSITIONAL =
      "A positional type parse model was expected, but a parse model of type %s was found.";

  @Override
  protected void appendNode(StringBuilder sb, ParseModel parseModel, Options options) {
    // The node's type is formatted into the %s of the message when the check fails.
    Preconditions.checkArgument(ParseModelNodeType.POSITIONAL.equals(parseModel.getType()),
        ONLY_HANDLES_POSITIONAL, parseModel.getType());

    // Unlike the keyworded and literal builders, no added indent is written before the node. Only
    // the indent reduction is applied.
    reduceIndentUsingOptions(parseModel, options);
    options.unmarkAsRootNode();

    List<String> prependedTokens = parseModel.getPrependedTokens();
    appendTokens(sb, prependedTokens, options);

    // A list node writes no invocation name and no open-paren tokens, so its children follow the
    // prepended tokens directly.
    if (!parseModel.isList()) {
      appendInvocationName(sb, parseModel);
      List<List<String>> tokens = parseModel.getTokens();
      appendTokens(sb, tokens.get(OPEN_PAREN_TOKENS), options);
    }

    appendChildren(sb, options, parseModel);

    List<String> appendedTokens = parseModel.getAppendedTokens();
    appendTokens(sb, appendedTokens, options);
  }

}
