/*
 * Defines the one operation updateParseModel, plus a nested abstract base of static helpers that
 * lay out tokens for nodes inserted into a parse model. Each node carries prepended and appended
 * token lists. The helpers indent a new node one INDENT deeper than its parent, insert keyword
 * tokens, and move a parent's trailing comments and whitespace onto a new first child. Indentation
 * goes through ExpressionTokensIndenter, which is configured first and only then applied with
 * indent().
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.util.ExpressionTokensIndenter;
import com.torneno.exprdesigner.util.ExpressionTokensService;

import java.util.List;

public interface UpdateParseModelStrategy {

  public abstract class BaseUpdateParseModelStrategy implements UpdateParseModelStrategy {
    /**
     * Negated single-type queries: moving by them carries tokens across until a comment, close
     * brace or close paren is reached.
     */
    private static final TokenTextTypeQuery NOT_COMMENT_QUERY = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.COMMENT).negate();
    private static final TokenTextTypeQuery NOT_CLOSE_BRACKET_QUERY = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.CLOSE_BRACE).negate();
    protected static final TokenTextTypeQuery NOT_CLOSE_PAREN_QUERY = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.CLOSE_PAREN).negate();


    /**
     * Index of the prepended list within getTokens().
     */
    protected static final int PREPENDED_TOKENS_IDX = 0;

    /**
     * Keyword separator taken from the lexer's assignment token rather than a literal.
     */
    protected static final String COLON = Lex.Token.ASSIGN.getText();
    protected static final String WHITESPACE = " ";

    protected static final String INDENT = "  ";

    protected static final String NEWLINE = "\n";

    protected static void indentNewNode(EagerParseModel parent, EagerParseModel newNode, EagerParseModel original) {
      // A generated original makes the new node count as a last child even when it isn't the last
      // one.
      boolean isLastChild = isLastChild(parent, newNode) || original.isGenerated();
      indentNewNode(parent, newNode, isLastChild);
    }

    protected static void indentNewNode(EagerParseModel parent, EagerParseModel newNode) {
      indentNewNode(parent, newNode, isLastChild(parent, newNode));
    }

    /**
     * Only the leading run of non-generated children is counted. For [A, B, G(generated), C], the
     * result is true for B only. If the first child is generated, count and childIndex are both 0
     * and -1, so any child gives true.
     */
    protected static boolean isLastChild(EagerParseModel parent, EagerParseModel child) {
      List<EagerParseModel> children = parent.getChildren();

      int count = 0;
      int childIndex = -1;
      // Count the leading non-generated children and find the position of the given child
      while (count < children.size() && !children.get(count).isGenerated()) {
        if (children.get(count) == child) {
          childIndex = count;
        }
        count++;
      }

      return childIndex == count -1;
    }


    private static boolean hasNoChildren(EagerParseModel parent) {
      return parent.getChildren().isEmpty();
    }

    private static boolean onlyHasGeneratedChildren(EagerParseModel parent) {
      return parent.getNonGeneratedChildren().isEmpty();
    }

    /**
     * Indents {@code newNode} as appropriate. This method will add a new line preceding the {@code newNode}.
     */
    protected static void indentNewNode(EagerParseModel parent, EagerParseModel newNode,
        boolean treatAsLastChild) {
      indentNewNode(parent, newNode, true, treatAsLastChild);
    }

    /**
     * Indents {@code newNode} as appropriate.
     */
    private static void indentNewNode(EagerParseModel parent, EagerParseModel newNode, boolean prependNewLine,
        boolean treatAsLastChild) {
      // One INDENT deeper than the parent; for example, a parent at "  " gives "    ".
      String requiredIndent = ExpressionTokensIndenter.readIndentation(parent) + INDENT;
      indentNewNode(parent, newNode, prependNewLine, treatAsLastChild, requiredIndent);
    }

    protected static void indentNewNode(EagerParseModel parent, EagerParseModel newNode,
                                        boolean prependNewLine, boolean treatAsLastChild, String indentBy) {
      ExpressionTokensIndenter newModelIndenter = new ExpressionTokensIndenter(newNode, indentBy, prependNewLine);

      if (treatAsLastChild) {
        // For a last child, the line after it takes the parent's indentation.
        newModelIndenter.indentLastAppendedLine(ExpressionTokensIndenter.readIndentation(parent));
      }


      // Trigger the indentation
      newModelIndenter.indent();

      // Trailing layout is moved only for a non-generated parent whose new node becomes its first
      // real child. With no children it moves up to a close brace; with only generated children it
      // moves up to a close paren.
      if (!parent.isGenerated()) {
        if (hasNoChildren(parent)) {
          addTrailingWhitespaceForOnlyChild(parent, newNode, NOT_CLOSE_BRACKET_QUERY);
        } else if (onlyHasGeneratedChildren(parent)) {
          addTrailingWhitespaceForOnlyChild(parent, newNode, NOT_CLOSE_PAREN_QUERY);
        }
      }
    }


    protected static void addKeywordTokens(EagerParseModel node, boolean prependWhitespace) {
      List<String> prependedTokens = node.getPrependedTokens();
      addKeywordTokensAt(node, prependedTokens, prependedTokens.size(), prependWhitespace);
    }

    protected static void addKeywordTokens(EagerParseModel node, List<String> tokens) {
      addKeywordTokensAt(node, tokens, tokens.size(), true);
    }

    /**
     * The post-increments keep the tokens in order. At index 3 with prependWhitespace, the list
     * gains " ", name, COLON and " " at positions 3 to 6.
     */
    protected static void addKeywordTokensAt(EagerParseModel node, List<String> tokens, int index, boolean prependWhitespace) {
      if (prependWhitespace) {
        tokens.add(index++, WHITESPACE);
      }

      tokens.add(index++, node.getElementName());
      tokens.add(index++, COLON);
      tokens.add(index, WHITESPACE);
    }

    protected static void addAppendedTokensToChild(EagerParseModel parent, EagerParseModel addedNode) {
      ExpressionTokensIndenter parentIndenter = new ExpressionTokensIndenter(parent);
      String parentIndent = parentIndenter.readRootIndentation();
      List<String> appendedTokens = addedNode.getAppendedTokens();

      appendedTokens.add(NEWLINE);
      // An empty root indentation adds only the newline.
      if (!parentIndent.isEmpty()) {
        appendedTokens.add(parentIndent);
      }
    }

    /**
     * Moves the whitespace appended to the parent to the newly added child.
     * If the whitespace did not contain a newline then a newline based on the parent's indentation is appended
     * to the node.
     * @param parent of the new node
     * @param newNode that will become the new only child.
     * @param query - the type of whitespace to move from the parent to newNode.
     */
    protected static void addTrailingWhitespaceForOnlyChild(EagerParseModel parent, EagerParseModel newNode, TokenTextTypeQuery query) {
      List<String> parentAppendedTokens = parent.getAppendedTokens();
      ParseModelTokenList tokenList = ExpressionTokensService.service().toTokenList(parentAppendedTokens);
      if (tokenList.hasTokenType(TokenText.TokenTextType.COMMENT)) {
        int numComments = tokenList.countByType(TokenText.TokenTextType.COMMENT);
        // Moves comments from the parent's appended tokens into the new node's prepended tokens,
        // with the query allowed one fewer comment than were counted.
        ExpressionTokensService.service().moveTokensByQuery(parent.getAppendedTokens(), false, newNode.getPrependedTokens(), false, NOT_COMMENT_QUERY.allow(numComments - 1), true);
      }

      // Re-read, because the move above may have changed the parent's appended tokens.
      tokenList = ExpressionTokensService.service().toTokenList(parent.getAppendedTokens());
      // A newline counts only if it appears before the first token the query rejects.
      boolean alreadyHasNewLine = tokenList.takeWhile(query).hasTokenType(TokenText.TokenTextType.NEWLINE);
      ExpressionTokensService.service().moveTokensByQuery(parent.getAppendedTokens(), false, newNode.getAppendedTokens(), true, query);
      // With no newline moved across, the child gets a newline plus the parent's root indentation.
      if (!alreadyHasNewLine) {
        addAppendedTokensToChild(parent, newNode);
      }
    }
  }

  EagerParseModel updateParseModel(UpdateParseModelParameters p);

}
