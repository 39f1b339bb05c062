/*
 * Transfers the original node's surrounding tokens to the node that takes over its value. The
 * original's prepended tokens go in front of the new node's. For lists, the first open brace and
 * everything after it is cut off first. A keyword is inserted when a keyworded parent needs one
 * the original lacked. The original's appended tokens are copied after removing everything through
 * the first close paren (functions) or close brace (lists). The original's "id" detail is copied
 * onto the new node and onto the new root.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exprdesigner.util.ExpressionTokensIndenter;

import java.util.List;

public class UpdateParseModelValueStrategy extends BaseUpdateParseModelModifyStrategy {
  private static final String CLOSE_PAREN = Lex.Token.CLOSE_PAREN.getText();
  private static final String CLOSE_BRACE = Lex.Token.CLOSE_BRACE.getText();
  private static final String OPEN_BRACE = Lex.Token.OPEN_BRACE.getText();

  @Override
  protected void onPrependTokensFromOriginal(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original) {
    // Literal nodes are not re-indented.
    if(!newModel.isLiteral()) {
      indentNonLiteralNode(parent, newModel, original);
    }

    List<String> prependedTokens = newModel.getTokens().get(PREPENDED_TOKENS_IDX);
    List<String> originalPrependedTokens = original.getTokens().get(PREPENDED_TOKENS_IDX);

    if(original.isList()) {
      removeOpenBrace(originalPrependedTokens);
    }

    prependedTokens.addAll(0, originalPrependedTokens);
    // The keyword goes in after as many tokens as the original prefix's whitespace/newline count,
    // with no leading whitespace of its own. Generated originals and originals with an explicit
    // keyword get none.
    if (parent != null && parent.isKeyworded() && !original.isGenerated() && !hasExplicitKeyword(original)) {
      addKeywordTokensAt(newModel, prependedTokens, countWhitespaceOrNewlineTokens(originalPrependedTokens), false);
    }
  }

  private void indentNonLiteralNode(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original) {
    if (parent != null && parent.isKeyworded() && !original.isGenerated()) {
      String originalIndent = ExpressionTokensIndenter.readIndentation(original);

      // The third argument false is the prependNewLine flag, as in the base helper, so no newline
      // is added before the node.
      ExpressionTokensIndenter newModelIndenter = new ExpressionTokensIndenter(newModel, originalIndent, false);
      newModelIndenter.indentLastAppendedLineOnLastChild(originalIndent);

      newModelIndenter.indent();
    }
  }

  @Override
  protected void onAppendTokensFromOriginal(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original) {
    List<String> newModelAppendedTokens = newModel.getAppendedTokens();
    Assume.that(newModelAppendedTokens != null);

    List<String> originalAppendedTokens = original.getAppendedTokens();
    Assume.that(originalAppendedTokens != null);

    if(original.isFunction()) {
      // The original's own closing tokens are removed so they don't follow the new node.
      removeCloseParen(originalAppendedTokens);
    }

    if(original.isList()) {
      removeCloseBrace(originalAppendedTokens);
    }

    newModelAppendedTokens.addAll(originalAppendedTokens);

    if (original.isGenerated()) {
      handleGeneratedNodeAppendedWhitespace(parent, original, newModelAppendedTokens);
    }
  }

  private static void removeCloseBrace(List<String> tokens) {
    // Starts as null so the loop runs at least once; it also stops when the list runs out.
    String removedToken = null;

    // Remove tokens up to and including the first close brace.
    while(!CLOSE_BRACE.equals(removedToken) && tokens.size() > 0) {
      removedToken = tokens.remove(0);
    }
  }

  private static void removeCloseParen(List<String> tokens) {
    String removedToken = "";
    int count = 0;
    int tokensSize = tokens.size();

    // Remove tokens up to and including the first close paren.
    while(!CLOSE_PAREN.equals(removedToken) && count++ < tokensSize) {
      removedToken = tokens.remove(0);
    }
  }

  private static void removeOpenBrace(List<String> tokens) {
    int tokensSize = tokens.size();
    if(tokensSize == 0) {
      return;
    }

    int i = 0;
    // Remove all the tokens from the first open brace token. Keep this object if there is no open brace.
    while(i < tokensSize && !OPEN_BRACE.equals(tokens.get(i))) {
      i++;
    }

    // For example, [" ", "{", "1"] gives i = 1 and deleteCount = 2; indices 2 and then 1 are
    // removed, leaving [" "]. With no brace, i equals the size and nothing is removed.
    int deleteCount = tokensSize - i;
    for (int count = 1; count <= deleteCount; count++) {
      tokens.remove(tokensSize - count);
    }
  }

  @Override
  protected void onPostParseModelConfig(EagerParseModel parent, EagerParseModel newModel, EagerParseModel original) {
    updateParseModelId(original, newModel);
  }

  @Override
  protected EagerParseModel getNewRootParseModel(EagerParseModel oldRoot, EagerParseModel newRoot) {
    updateParseModelId(oldRoot, newRoot);
    return newRoot;
  }

  private static void updateParseModelId(EagerParseModel original, EagerParseModel newModel) {
    Value<?> originalId = original.getValueFromDetails("id");
    // Without an id on the original, the new model's details are left as they are.
    if (Value.isNull(originalId)) {
      return;
    }

    // The existing details are kept, with "id" set to the original's value.
    FluentDictionary newDetails = FluentDictionary.fromExistingDictionary(newModel.getDetails())
        .put("id", originalId);
    newModel.setDetails(newDetails.toValue());
  }
}
