/*
 * Exercises the low-level readers the designer builds on. TreeNodeReader is checked over a parsed
 * call for its name, domain, child indexes, keyword lookup and surrounding tokens.
 * ParseModelTokenList and TokenTextTypeQuery are checked for searching, trimming and counting over
 * sequences of token types.
 */
package com.torneno.exprdesigner;

import static com.torneno.core.expr.TokenText.TokenTextType.ASSIGNMENT;
import static com.torneno.core.expr.TokenText.TokenTextType.FUNCTIONAL;
import static com.torneno.core.expr.TokenText.TokenTextType.WHITESPACE;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.Test;

class ExpressionCoreTest {
  @Test
  void readsACallNode() throws Exception {
    // The leading space, the line break with its indent, the capitalized keyword Value and the
    // space before ')' all feed the token checks below.
    Tree call = ParseFactory.createForDesignTime(" a!textField(\n  label: 1, Value: ri!v )").getParseTree();
    TreeNodeReader reader = TreeNodeReader.create(call);
    Tree second = call.getBody()[1];

    assertEquals("textField", reader.getNodeName());
    assertTrue(reader.hasDomain(Domain.SYS));
    assertFalse(reader.hasDomain(Domain.FN));
    // Child indexes start at 1, so the second argument reports 2. The lookup for "value" finds the
    // child written as Value.
    assertEquals(2, reader.getIndexForChild(second));
    assertSame(second, reader.getChildForKeyword("value"));
    assertEquals(Arrays.asList(" "), reader.getPrependedTokens());
    assertEquals(Arrays.asList("("), reader.getInvocationOpenParenTokens());
    assertEquals(Arrays.asList(")"), reader.getInvocationCloseParenTokens());

    TreeNodeReader firstArgument = TreeNodeReader.create(call.getBody()[0]);
    assertEquals(Arrays.asList("\n", "  ", "label", ":", " "), firstArgument.getPrependedTokensWithAssignment());
    assertEquals("1", firstArgument.getValueTokensWithoutAssignment().removeTrailingComma().toString());
    assertEquals(Collections.singletonList(" "), TreeNodeReader.create(second).getAppendedTokens(true));
  }

  @Test
  void matchesTokenPatterns() {
    ParseModelTokenList keyword = ParseModelTokenList.fromExpression("label :  \"x\"");
    TokenTextTypeQuery assignment = TokenTextTypeQuery.queryByConsecutiveTypes(FUNCTIONAL, ASSIGNMENT);
    TokenTextTypeQuery keywordWithSpace = TokenTextTypeQuery.queryByConsecutiveTypes(FUNCTIONAL, WHITESPACE, ASSIGNMENT);

    // The space before ':' breaks the FUNCTIONAL-ASSIGNMENT pair but fits the three-type query.
    // The two spaces after the colon count as one WHITESPACE token, which gives two whitespace
    // tokens in all.
    assertEquals(-1, keyword.firstIndexOf(assignment));
    assertEquals(0, keyword.firstIndexOf(keywordWithSpace));
    assertEquals(0, ParseModelTokenList.fromExpression("a: 1").firstIndexOf(assignment));
    assertEquals("a:", ParseModelTokenList.fromExpression("a:").takeWhileInclusive(assignment).toString());
    assertEquals(2, keyword.countByType(WHITESPACE));
    assertEquals("label ", keyword.takeWhile(TokenTextTypeQuery.queryByAnyTypes(ASSIGNMENT).negate()).toString());
    assertEquals(Arrays.asList("x", ",", " "), ParseModelUtils.getTokens("x, ").toTextList());
    // removeTrailingComma drops the comma and the space after it, leaving only "x".
    assertEquals("x", ParseModelUtils.getTokens("x, ").removeTrailingComma().toString());
  }
}
