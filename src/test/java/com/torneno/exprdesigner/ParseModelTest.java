/*
 * Tests the eager parse model end to end. This covers parsing text into nodes with types,
 * subtypes, tokens, paths and details; details visitors; choosing a hydrator per tree node;
 * writing models back to text; navigation, copying and comparison; path arithmetic; generated
 * placeholders for absent inputs; documentation lookups and call validation. It also covers mixed
 * argument styles and bare true, false and null. parse and text are public and are reused by
 * ParseModelRecordTest. myRule is registered once before the tests, because many of the
 * expressions call it.
 */
package com.torneno.exprdesigner;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.exprdesigner.exception.InvalidFunctionException;
import com.torneno.exprdesigner.exception.InvalidParameterException;
import com.torneno.exprdesigner.exception.InvalidRuleException;
import com.torneno.exprdesigner.exception.TooManyFunctionParametersException;
import com.torneno.exprdesigner.generation.ExpressionBuilder;
import com.torneno.exprdesigner.generation.ExpressionBuilderFactory;
import com.torneno.exprdesigner.validation.NodeValidator;
import com.torneno.exceptions.KeyNotFoundException;
import com.torneno.process.expression.ExpressionFunctionsConfig;
import com.torneno.type.AppianTypeLong;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ParseModelTest {
  /**
   * A single documentation reader is shared by the generation, lookup and validation tests.
   */
  private static final ExpressionDocumentationReader DOCS = ExpressionDocumentationReader.getExpressionDocumentationReader();

  @BeforeAll
  static void addUserRule() {
    // myRule takes x as an integer and y as a string, in that order. The rule tests below rely on
    // these names, types and order.
    RuleRepository.addRule(new Rule("myRule", new String[] {"x", "y"}, new Type[] {Type.INTEGER, Type.STRING}, false));
  }

  public static EagerParseModel parse(String expression) throws ScriptException {
    return ParseModelFactory.FACTORY.createModelFromExpression(expression);
  }

  /**
   * Picks the builder by the model's node type and renders the model marked as the root node. The
   * builder receives a copy, not the model itself.
   */
  public static String text(ParseModel<?> model) {
    StringBuilder sb = new StringBuilder();
    ExpressionBuilderFactory.getExpressionBuilder(model.getType()).appendModel(sb, model.copy(),
        ExpressionBuilder.Options.set().markAsRootNode());
    return sb.toString();
  }

  /**
   * Returns the raw design-time parse tree, for tests that call hydrators and validators directly
   * without building a model.
   */
  private static Tree tree(String expression) throws ScriptException {
    return ParseFactory.createForDesignTime(expression).getParseTree();
  }

  @Test
  void parsesTextIntoAModel() throws Exception {
    EagerParseModel list = parse("{1, \"a\"}");
    assertTrue(list.isPositional() && list.isList());
    // The list {1, "a"} has a single list-of-variant subtype.
    assertEquals(Arrays.asList(ParseModelNodeSubtype.fromTypeId(AppianTypeLong.LIST_OF_VARIANT)), list.getSubtypes());
    assertEquals(2, list.getTokens().size());
    // Items are numbered from 1. The second item keeps the space after the comma as a prepended
    // token.
    EagerParseModel first = list.getChild(1);
    assertTrue(first.isLiteral() && first.isListItem());
    assertEquals("1", first.getValue());
    assertEquals(AppianTypeLong.INTEGER, first.getEvaluatedTypeId());
    assertArrayEquals(new Object[] {1}, first.getPath());
    assertEquals(Arrays.asList(" "), list.getChild(2).getPrependedTokens());

    EagerParseModel rule = parse("rule!myRule(x: 1)");
    assertTrue(rule.isKeyworded() && rule.isUserRule());
    assertSame(Domain.RULE, rule.getDomain());
    assertEquals("myRule", rule.getName());
    assertSame(UnlimitedParameterPosition.NONE, rule.getUnlimitedParameterPosition());
    assertEquals(3, rule.getTokens().size());
    assertEquals(Arrays.asList("x", ":", " "), rule.getChild("x").getPrependedTokens());
    // Only x is written, yet the model also has y. It is generated as a rule input, and its path
    // is its keyword rather than a position.
    EagerParseModel y = rule.getChild("y");
    assertTrue(y.isGenerated() && y.isRuleInput());
    assertArrayEquals(new Object[] {"y"}, y.getPath());

    EagerParseModel sum = parse("fn!sum(1, 2)");
    assertEquals(Arrays.asList(ParseModelNodeSubtype.FUNCTION, ParseModelNodeSubtype.UNLIMITED), sum.getSubtypes());
    assertSame(Domain.FN, sum.getDomain());
    // sum takes unlimited parameters, so its second argument is flagged as an unlimited parameter.
    assertTrue(sum.getChild(2).isUnlimitedParam());

    assertTrue(parse("-5").isLiteral());
    EagerParseModel expression = parse("ri!a + 1");
    // An operator expression stays one expression node whose value is its source text.
    assertTrue(expression.isExpression());
    assertEquals("ri!a + 1", expression.getValue());
    EagerParseModel selection = parse("pv!x.a");
    // The field selection pv!x.a records index type DOT in its details.
    assertEquals(Type.STRING.valueOf("DOT"), selection.getValueFromDetails("indexType"));

    // These are the failure cases: an unknown function, text that does not parse, and a null
    // expression.
    assertThrows(InvalidFunctionException.class, () -> parse("sum2(1)"));
    assertThrows(ScriptException.class, () -> parse("{1,"));
    NullPointerException noText = assertThrows(NullPointerException.class, () -> parse(null));
    assertEquals("expression must not be null", noText.getMessage());
  }

  @Test
  void visitorsEnrichDetails() throws Exception {
    EagerParseModel model = ParseModelFactory.FACTORY.createModelFromExpression("{pv!x.a, 2}",
        new IdGeneratingParseModelVisitor(AppianScriptContextBuilder.init().build()));
    // The details of pv!x.a hold both the DOT index type and the visitor's id. Ids go to children
    // first: the items get 1 and 2, and the list gets 3.
    Dictionary details = (Dictionary) model.getChild(1).getDetails().getValue();
    assertEquals("DOT", details.getValue("indexType").getValue());
    assertEquals(1, details.getValue("id").getValue());
    assertEquals(2, model.getChild(2).getValueFromDetails("id").getValue());
    assertEquals(3, model.getValueFromDetails("id").getValue());
  }

  @Test
  void choosesAHydratorPerNode() throws Exception {
    ParseModelFactory factory = ParseModelFactory.FACTORY;
    // Each tree gets a hydrator by its shape. The call true() goes to the literal hydrator like a
    // plain number, and if goes to the function hydrator. Braces, rule! calls and variable
    // references each have their own hydrator. Operators and null called with an argument go to
    // the expression hydrator.
    assertTrue(factory.getHydratorForNode(null, tree("5")) instanceof LiteralParseModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("fn!true()")) instanceof LiteralParseModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("if(true(), 1, 2)")) instanceof FunctionParseModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("{}")) instanceof ListParseModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("rule!myRule()")) instanceof RuleParseModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("ri!a")) instanceof SelectionNodeModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("1 + 2")) instanceof ExpressionNodeModelHydrator);
    assertTrue(factory.getHydratorForNode(null, tree("fn!null(_)")) instanceof ExpressionNodeModelHydrator);
  }

  @Test
  void writesTheModelBackAsText() throws Exception {
    // Each of these must print back exactly, keeping spacing, line breaks, comments, parentheses,
    // a leading = and whitespace-only text.
    for (String expression : Arrays.asList(" = fn!sum( 1,\n  2 /* c */\n) ", "{{1}, 2 }", "  ", "(fn!sum(1))",
        "a!textField(\n  label: \"x\",\n  value: ri!name /* v */,\n  saveInto: ri!name\n)",
        "with(local!a: 1, local!b: 2, local!a + local!b)", "if(a > 1,\n  \"yes\",\n  \"no\"\n)", "rule!myRule(x: -5)")) {
      assertEquals(expression, text(parse(expression)));
    }
    // There are two normalizations: a trailing empty argument is dropped, and keyword arguments
    // are written in the rule's input order, x before y.
    assertEquals("with(foo, bar)", text(parse("with(foo, bar, )")));
    assertEquals("rule!myRule(x: 1, y: \"b\")", text(parse("rule!myRule(y: \"b\", x: 1)")));
  }

  @Test
  void navigatesCopiesAndComparesModels() throws Exception {
    EagerParseModel rule = parse("rule!myRule(x: {1, 2})");
    ParseModelNavigator<EagerParseModel> navigator = new ParseModelNavigator<>(rule);
    // The path steps are the keyword "X", which finds input x, then list position 2. The current
    // node ends two levels down.
    navigator.navigateDown("X", 2);
    assertEquals("2", navigator.getCurrent().getValue());
    assertEquals(2, navigator.getNavigationDepth());
    // A null step throws and leaves the depth unchanged at 2.
    assertThrows(IllegalArgumentException.class, () -> navigator.navigateDown((Object) null));
    assertEquals(2, navigator.getNavigationDepth());
    navigator.navigateUp(1);
    assertTrue(navigator.getCurrent().isList());
    // After going up one level only one level remains, so a request for 2 is refused with a
    // message naming both numbers.
    assertEquals("Cannot navigate up past the navigation root. Max levels: 1, but received: 2.",
        assertThrows(IllegalArgumentException.class, () -> navigator.navigateUp(2)).getMessage());

    EagerParseModel copy = rule.copy();
    assertTrue(ParseModel.equivalentTo(rule, copy));
    // The copy is deep: children are distinct objects, and editing the copy breaks equivalence
    // while the original still prints as written.
    assertNotSame(rule.getChild("x"), copy.getChild("x"));
    copy.getChild("x").getChild(1).setValue("3");
    assertFalse(rule.equivalentTo(copy));
    assertEquals("rule!myRule(x: {1, 2})", text(rule));

    // An unknown keyword, or a position on a keyworded rule, throws KeyNotFoundException. Index 0
    // is refused because positions start at 1. Asking the generated input y for a child is an
    // illegal state.
    assertThrows(KeyNotFoundException.class, () -> rule.getChild("nope"));
    assertThrows(KeyNotFoundException.class, () -> rule.getChild(1));
    assertThrows(IllegalArgumentException.class, () -> rule.getChild("x").getChild(0));
    assertThrows(IllegalStateException.class, () -> rule.getChild("y").getChild(1));
  }

  @Test
  void computesAndConvertsPaths() throws Exception {
    Object[] path = {"items", 2};
    // Path arithmetic works on the last element: {"items", 2} steps to 3 or 1, and the parent
    // drops the last element. makeChildPath appends a key.
    assertArrayEquals(new Object[] {"items", 3}, ParseModelUtils.getNextPathIndex(path));
    assertArrayEquals(new Object[] {"items", 1}, ParseModelUtils.getPreviousPathIndex(path));
    assertArrayEquals(new Object[] {"items"}, ParseModelUtils.getParentPath(path));
    assertArrayEquals(new Object[] {"items", 2, "x"}, ArtificialParseModelGenerator.makeChildPath(path, "x"));
    // A path that ends in a name has no index to step.
    assertThrows(IllegalStateException.class, () -> ParseModelUtils.getNextPathIndex(new Object[] {"x"}));

    // A path converts to a list of variants and back without loss.
    Value<?> variants = ParseModelUtils.convertObjectPathToVariantPath(path);
    assertSame(Type.LIST_OF_VARIANT, variants.getType());
    assertArrayEquals(path, ParseModelUtils.convertVariantPathToObjectPath((Value) variants));

    EagerParseModel model = parse("{1, {2, 3}}");
    // Path {2, 1} points at the 2 inside {2, 3}, so its parent is that inner list, the model's
    // second child.
    assertSame(model.getChild(2), ParseModelUtils.getParentSubModel(model, new Object[] {2, 1}));
  }

  @Test
  void generatesPlaceholdersForMissingInputs() throws Exception {
    ArtificialParseModelGenerator generator = new ArtificialParseModelGenerator(DOCS);
    // A missing textField value becomes a generated literal rule input with two empty token lists.
    EagerParseModel value = generator.createNullRuleInputBuilder("textField", "value", ParseModelNodeSubtype.SYSTEMRULE,
        Domain.SYS, new Object[] {"value"}, new ParseModelDetailsVisitor[0]).build();
    assertTrue(value.isGenerated() && value.isRuleInput() && value.isLiteral());
    assertEquals("value", value.getElementName());
    assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), value.getTokens());
    // A missing saveInto becomes a list, and if's valueIfTrue, placed at position 2, becomes an
    // expression.
    assertTrue(generator.createNullRuleInputBuilder("textField", "saveInto", ParseModelNodeSubtype.SYSTEMRULE, Domain.SYS,
        new Object[] {"saveInto"}, new ParseModelDetailsVisitor[0]).build().isList());
    assertTrue(generator.createNullRuleInputBuilder("if", "valueIfTrue", ParseModelNodeSubtype.FUNCTION, Domain.FN,
        new Object[] {2}, new ParseModelDetailsVisitor[0]).build().isExpression());

    // A missing integer item at path {1} is a generated literal whose element index is 1.
    EagerParseModel item = generator.createNullListItemBuilder(Type.INTEGER, new Object[] {1}, new ParseModelDetailsVisitor[0]).build();
    assertTrue(item.isGenerated() && item.isListItem() && item.isLiteral());
    assertEquals(1, (int) item.getElementIndex());

    // rule!myRule() prints back unchanged, so the generated placeholders for x and y add no text.
    assertTrue(ArtificialParseModelGenerator.getNullNode(Type.LIST_OF_STRING).getBody().length == 0);
    assertEquals("rule!myRule()", text(parse("rule!myRule()")));
    // An empty input name with an empty path is refused.
    assertThrows(IllegalArgumentException.class, () -> generator.createNullRuleInputBuilder("textField", "",
        ParseModelNodeSubtype.SYSTEMRULE, Domain.SYS, new Object[0], new ParseModelDetailsVisitor[0]));
  }

  @Test
  void looksUpDocumentation() {
    // Names and keywords are matched regardless of case. getIndexForKeyword is 1-based and returns
    // 0 for a keyword the function lacks.
    assertArrayEquals(new String[] {"condition", "valueIfTrue", "valueIfFalse"}, DOCS.getInputNames("IF"));
    assertEquals(3, DOCS.getIndexForKeyword("if", "VALUEIFFALSE"));
    assertEquals(0, DOCS.getIndexForKeyword("if", "nope"));
    // The unlimited parameter sits first in with, is every parameter in sum, is last in append,
    // and is absent from if.
    assertSame(UnlimitedParameterPosition.FIRST, DOCS.getUnlimitedParameterPosition(Domain.FN, "with"));
    assertSame(UnlimitedParameterPosition.ALL, DOCS.getUnlimitedParameterPosition(Domain.DEFAULT, "sum"));
    assertSame(UnlimitedParameterPosition.LAST, DOCS.getUnlimitedParameterPosition(Domain.FN, "append"));
    assertSame(UnlimitedParameterPosition.NONE, DOCS.getUnlimitedParameterPosition(Domain.FN, "if"));
    // Input types come back as type ids, matched to inputs regardless of case. An unknown rule
    // gives null.
    assertEquals(AppianTypeLong.STRING, DOCS.getInputType(ParseModelNodeSubtype.RULE, Domain.RULE, "myRule", "Y"));
    assertEquals(AppianTypeLong.BOOLEAN, DOCS.getInputType(ParseModelNodeSubtype.FUNCTION, Domain.FN, "if", "condition"));
    assertNull(DOCS.getInputType(ParseModelNodeSubtype.RULE, Domain.RULE, "noRule", "x"));
    // null is evaluable without a catalogue entry, and so has no documented inputs.
    assertArrayEquals(new String[0], new ExpressionDocumentationReader(new ExpressionFunctionsConfig(Arrays.asList())).getInputNames("null"));
    // Rule names are matched regardless of case. textField's inputs come back in signature order,
    // and asking for the inputs of an unknown name throws.
    assertTrue(ExpressionDocumentationReader.isUserRule("MYRULE"));
    assertTrue(ExpressionDocumentationReader.isSystemRule("textField"));
    assertArrayEquals(new String[] {"label", "value", "saveInto"}, DOCS.getSystemRuleInputNames("textField"));
    assertTrue(DOCS.doesNameExist("myRule") && DOCS.doesFunctionExist("SUM") && !DOCS.doesNameExist("sum2"));
    assertThrows(IllegalArgumentException.class, () -> DOCS.getInputNames("sum2"));
  }

  @Test
  void validatesCallsAgainstTheirSignature() throws Exception {
    NodeValidator functions = NodeValidator.FACTORY.createFunctionCallValidator(DOCS);
    NodeValidator rules = NodeValidator.FACTORY.createRuleCallValidator(DOCS);
    // These calls fit their signatures: if with exactly three arguments, sum with four, and myRule
    // by position.
    functions.validate(TreeNodeReader.create(tree("if(a, b, c)")));
    functions.validate(TreeNodeReader.create(tree("sum(1, 2, 3, 4)")));
    rules.validate(TreeNodeReader.create(tree("rule!myRule(1, 2)")));
    TooManyFunctionParametersException tooMany = assertThrows(TooManyFunctionParametersException.class,
        () -> functions.validate(TreeNodeReader.create(tree("if(a,\n b, c, d)"))));
    // if receives one argument too many, and the message mentions both the allowed 3 and the given
    // 4.
    assertTrue(tooMany.getMessage().contains("3") && tooMany.getMessage().contains("4"));
    assertThrows(InvalidFunctionException.class, () -> functions.validate(TreeNodeReader.create(tree("nope(1)"))));
    // sum is looked up in the LOCAL domain, where it is not found.
    assertEquals("The function sum does not exist.", assertThrows(InvalidFunctionException.class,
        () -> TreeNodeReader.create(tree("sum(1)")).getAllNodeKeywords(DOCS, Domain.LOCAL)).getMessage());
    assertThrows(InvalidRuleException.class, () -> rules.validate(TreeNodeReader.create(tree("rule!nope(1)"))));
    // A keyword the signature does not have is refused when the call is hydrated.
    assertThrows(InvalidParameterException.class, () -> parse("rule!myRule(z: 1)"));
  }

  @Test
  void refusesRuleCallsThatMixPositionalAndKeywordArguments() throws Exception {
    // Rule calls, system or user, may not mix positional and keyword arguments in either order.
    // The error names the call, meaning the text before its open paren.
    for (String call : Arrays.asList("a!textField(\"L\", value: 1)", "rule!myRule(1, y: \"b\")", "rule!myRule(x: 1, \"b\")")) {
      ScriptException mixed = assertThrows(ScriptException.class, () -> parse(call));
      assertTrue(mixed.getMessage().contains(call.substring(0, call.indexOf('('))), mixed.getMessage());
    }
    // A function call may mix both styles, and it keeps its text and structure through a round
    // trip.
    EagerParseModel function = parse("fn!if(true(), valueIfTrue: 1, 2)");
    assertEquals("fn!if(true(), valueIfTrue: 1, 2)", text(function));
    assertTrue(ParseModel.equivalentTo(function, parse(text(function))));
  }

  @Test
  void readsBareTrueFalseAndNullAsTheirCalls() throws Exception {
    // Bare true, null and false read as literals with the same type and subtypes as the calls
    // true(), null() and false(), yet print back bare.
    EagerParseModel bare = parse("if(true, null, false)");
    EagerParseModel calls = parse("if(true(), null(), false())");
    for (int i = 1; i <= 3; i++) {
      assertTrue(bare.getChild(i).isLiteral());
      assertEquals(calls.getChild(i).getEvaluatedTypeId(), bare.getChild(i).getEvaluatedTypeId());
      assertEquals(calls.getChild(i).getSubtypes(), bare.getChild(i).getSubtypes());
    }
    assertTrue(bare.getChild(1).valueIsTrue() && bare.getChild(2).isNullOrEmptyOrEmptyList() && bare.getChild(3).valueIsFalse());
    assertEquals("if(true, null, false)", text(bare));
    assertTrue(ParseModel.equivalentTo(bare, parse(text(bare))));
    // Names that merely contain those words stay expressions: a local variable named true, and the
    // name nullable.
    assertTrue(parse("local!true").isExpression() && parse("nullable").isExpression());
  }
}
