/*
 * Exercises the token-list helpers a design view applies to the whitespace, newline and comment
 * tokens stored before and after each node of a parsed model. The helpers balance unmatched
 * brackets, lex partial lists, move trailing tokens between nodes, indent a node's subtree and
 * find which call arguments are unlimited. Several tests change token lists in place and then
 * render the whole model to show the effect.
 */
package com.torneno.exprdesigner.util;

import static com.torneno.core.expr.TokenText.TokenTextType.CLOSE_PAREN;
import static com.torneno.core.expr.TokenText.TokenTextType.COMMENT;
import static com.torneno.core.expr.TokenText.TokenTextType.NEWLINE;
import static com.torneno.core.expr.TokenText.TokenTextType.WHITESPACE;
import static com.torneno.exprdesigner.ParseModelTest.parse;
import static com.torneno.exprdesigner.ParseModelTest.text;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.EagerParseModel;
import com.torneno.exprdesigner.ExpressionDocumentationReader;
import com.torneno.exprdesigner.ParseModelTokenList;
import com.torneno.exprdesigner.ParseModelUtils;
import com.torneno.exprdesigner.TokenTextTypeQuery;
import com.torneno.exprdesigner.UnlimitedParameterPosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** J23-J29: the token helpers a design view uses on the token lists of parsed models. */
class TokenHelpersTest {
  /**
   * A multi-line list whose second element is a sum call, two spaces per level, so sum's children
   * sit four spaces in.
   */
  private static final String BLOCK = "{\n  1,\n  sum(\n    2,\n    3\n  )\n}";

  private static List<TokenText.TokenTextType> types(ParseModelTokenList tokens) {
    return tokens.stream().map(TokenText::getTokenType).collect(Collectors.toList());
  }

  @Test
  void balancerAddsAndUndoesMissingBrackets() throws Exception {
    // The sum call's appended tokens are [")", "\n"]: its closing paren and the newline before the
    // list's closing brace.
    List<String> appended = parse(BLOCK).getChildren().get(1).getAppendedTokens();
    ExpressionTokensBalancer balancer = new ExpressionTokensBalancer(appended);
    List<String> balanced = balancer.getBalancedTokens();
    // One "(" is prepended to match the lone ")", so the prepended count is 1.
    assertEquals(Arrays.asList("(", ")", "\n"), balanced);
    assertEquals(1, balancer.getPrependedTokenCount());

    // The balanced text is lexed into typed tokens, and undoAddedTokensOnEquivalent strips the
    // added tokens from that lexed list, so its text equals the original.
    ParseModelTokenList lexed = ParseModelUtils.getTokens(balanced);
    balancer.undoAddedTokensOnEquivalent(lexed);
    assertEquals(appended, lexed.toTextList());
    // undoAddedTokens changes the list returned earlier in place, so balanced now equals appended
    // and the prepended count resets to 0.
    balancer.undoAddedTokens();
    assertEquals(appended, balanced);
    assertEquals(0, balancer.getPrependedTokenCount());

    // Openers are prepended in reverse order of the closers: "}" then ")" gives "(", "{", "}",
    // ")".
    assertEquals(Arrays.asList("(", "{", "}", ")"), new ExpressionTokensBalancer(Arrays.asList("}", ")")).getBalancedTokens());
  }

  @Test
  void partialTokenListBecomesTypedTokens() throws Exception {
    List<String> appended = parse(BLOCK).getChildren().get(1).getAppendedTokens();
    // The partial list ")" "\n" lexes to CLOSE_PAREN and NEWLINE without balancing, and the input
    // list is left unchanged.
    ParseModelTokenList tokens = ExpressionTokensService.service().toTokenList(appended);
    assertEquals(Arrays.asList(CLOSE_PAREN, NEWLINE), types(tokens));
    assertEquals(appended, tokens.toTextList());
    assertEquals(Arrays.asList(")", "\n"), appended);
    assertEquals(appended, ExpressionTokensIndenter.toParseModelTokenList(appended).toTextList());
  }

  @Test
  void trailingWhitespaceAndCommentsMoveBetweenNodes() throws Exception {
    ExpressionTokensService service = ExpressionTokensService.service();
    EagerParseModel list = parse("{1 , 2 \n}");
    List<String> one = list.getChildren().get(0).getAppendedTokens();
    List<String> two = list.getChildren().get(1).getAppendedTokens();
    // 2's trailing " " and "\n" join 1's trailing " ": the two spaces merge into one "  " token
    // and 2 is left with nothing.
    service.moveAppendedWhitespace(two, one);
    assertEquals(Arrays.asList("  ", "\n"), one);
    assertEquals(Arrays.asList(), two);
    // Once 1's trailing whitespace is removed, the space before the comma and the newline before
    // the brace are gone from the output.
    service.removeAppendedWhitespace(one);
    assertEquals("{1, 2}", text(list));

    EagerParseModel commented = parse("{1, /* c */ 2 /* d */}");
    List<String> prepended = commented.getChildren().get(1).getPrependedTokens();
    List<String> trailing = commented.getChildren().get(1).getAppendedTokens();
    List<String> dest = new ArrayList<>(Arrays.asList("x"));
    service.moveTokensByQuery(prepended, false, dest, false, TokenTextTypeQuery.queryByAnyTypes(WHITESPACE), true);
    assertEquals(Arrays.asList(" ", "/* c */", "x"), dest);
    assertEquals(Arrays.asList(" "), prepended);
    // The comment at the end of 2's trailing tokens moves to the end of dest, and the space before
    // it stays.
    service.moveTokensByQuery(trailing, true, dest, true, TokenTextTypeQuery.queryByAnyTypes(COMMENT));
    assertEquals(Arrays.asList(" ", "/* c */", "x", "/* d */"), dest);
    assertEquals(Arrays.asList(" "), trailing);

    // Spaces and tabs count as whitespace; a newline does not, since it is its own token type.
    assertTrue(ExpressionTokensService.isExpressionsWhitespace(" \t"));
    assertFalse(ExpressionTokensService.isExpressionsWhitespace("\n"));
  }

  @Test
  void indentShiftsNodeAndSubtree() throws Exception {
    EagerParseModel model = parse(BLOCK);
    EagerParseModel sum = model.getChildren().get(1);
    // indent adds one level, two spaces, before the node and on every line inside it, including
    // its closing-paren line.
    new ExpressionTokensIndenter(sum).indent();
    assertEquals("{\n  1,\n    sum(\n      2,\n      3\n    )\n}", text(model));
    // readIndentation returns the whitespace on the node's own line.
    assertEquals("    ", ExpressionTokensIndenter.readIndentation(sum));

    EagerParseModel flat = parse("{1, 2}");
    // With this constructor a node that shared its opener's line is moved to a new line with the
    // given indentation; the following 2 is untouched.
    new ExpressionTokensIndenter(flat.getChildren().get(0), "  ", true).indent();
    assertEquals("{\n  1, 2}", text(flat));
  }

  @Test
  void reduceIndentUndoesIndent() throws Exception {
    EagerParseModel model = parse(BLOCK);
    EagerParseModel sum = model.getChildren().get(1);
    // Indenting by four spaces puts sum at six spaces; reduceIndent(0) then changes nothing and
    // reduceIndent(4) restores BLOCK.
    new ExpressionTokensIndenter(sum, "    ", false).indent();
    ExpressionTokensIndenter indenter = new ExpressionTokensIndenter(sum);
    indenter.reduceIndent(0);
    assertEquals("      ", ExpressionTokensIndenter.readIndentation(sum));
    indenter.reduceIndent(4);
    assertEquals(BLOCK, text(model));

    // reduceRootPrependedIndent removes two spaces before sum only, so its children keep theirs;
    // the appended reduction on 3 removes two from the closing-paren line that follows 3.
    indenter.reduceRootPrependedIndent(2);
    new ExpressionTokensIndenter(sum.getChildren().get(1)).reduceRootAppendedIndent(2);
    assertEquals("{\n  1,\nsum(\n    2,\n    3\n)\n}", text(model));

    // A negative amount is rejected with this message.
    IllegalArgumentException negative = assertThrows(IllegalArgumentException.class, () -> indenter.reduceIndent(-1));
    assertEquals("Cannot reduce indent using a negative value.", negative.getMessage());
  }

  @Test
  void readIndentationOfNodes() throws Exception {
    EagerParseModel model = parse("{\n  1,\n  sum(\n    2\n  )\n}");
    // The root has no indentation; a node's indentation is the whitespace after the newline that
    // precedes it.
    assertEquals("", ExpressionTokensIndenter.readIndentation(model));
    assertEquals("  ", ExpressionTokensIndenter.readIndentation(model.getChildren().get(1)));
    // readRootIndentation on the 2 inside sum gives four spaces.
    assertEquals("    ", new ExpressionTokensIndenter(model.getChildren().get(1).getChildren().get(0)).readRootIndentation());
    EagerParseModel keyword = parse("a!textField(\n  label: \"x\"\n)").getChildByKey("label");
    // A keyword argument reads its indentation the same way: label sits two spaces in.
    assertEquals("  ", ExpressionTokensIndenter.readIndentation(keyword));
  }

  @Test
  void unlimitedParameterSlotsOfCatalogueFunctions() throws Exception {
    // For each call, every child's unlimited flag from the parse is compared with the reader's
    // answer for the domain, name, argument count, signature count and zero-based child index.
    UnlimitedParameterReader reader = new UnlimitedParameterReader(ExpressionDocumentationReader.getExpressionDocumentationReader());
    // The signature counts are those the parse uses: with and choose are read with two names.
    String[] texts = {"with(local!a: 1, local!b: 2, local!a + local!b)", "choose(1, 2, 3, 4)", "sum(1, 2)"};
    int[] signatureCounts = {2, 2, 1};
    for (int t = 0; t < texts.length; t++) {
      EagerParseModel call = parse(texts[t]);
      List<EagerParseModel> children = call.getChildren();
      for (int i = 0; i < children.size(); i++) {
        assertEquals(children.get(i).isUnlimitedParam(),
            reader.isUnlimitedParam(Domain.FN, call.getName(), children.size(), signatureCounts[t], i), texts[t] + " " + i);
      }
    }
    // load's repeating parameters come first in its signature, and choose's come last.
    assertEquals(UnlimitedParameterPosition.FIRST, reader.getUnlimitedParameterPosition(Domain.FN, "load"));
    assertEquals(UnlimitedParameterPosition.LAST, reader.getUnlimitedParameterPosition(Domain.FN, "choose"));
    // if, with three arguments against a three-name signature, has no unlimited slot at index 1.
    assertFalse(reader.isUnlimitedParam(Domain.FN, "if", 3, 3, 1));
  }
}
