/*
 * Renders a literal node as its prepended tokens, its raw value and its appended tokens, with the
 * added indent written only at the start of a line.
 */
package com.torneno.exprdesigner.generation;

import com.torneno.exprdesigner.ParseModel;

public class LiteralExpressionBuilder extends BaseExpressionBuilder {

  @Override
  protected void appendNode(StringBuilder sb, ParseModel parseModel, Options options) {
    // prepend an addedIndent to this node

    if (endsWithNewLine(sb) || sb.length() == 0) {
      sb.append(options.getAddedIndent());
    }

    reduceIndentUsingOptions(parseModel, options);

    appendTokens(sb, parseModel.getPrependedTokens(), options);
    sb.append(parseModel.getValue());
    appendTokens(sb, parseModel.getAppendedTokens(), options);
  }

  private static boolean endsWithNewLine(StringBuilder sb) {
    // Returns false for an empty builder, which is why the caller checks emptiness separately.
    return sb.length() > 0 && sb.charAt(sb.length() - 1) == NEW_LINE_CHAR;
  }
}
