/*
 * Round-trips a parse model through its record form. The eager model is converted to a ParseModel
 * record, the record is read back as an editable eager model, and it is also viewed in place
 * through LazyParseModel. Raw records are probed with the CdtToParseModelConverter helpers. TEXT
 * mixes a literal, a function with unlimited parameters and a keyworded user rule, so each node
 * type is covered.
 */
package com.torneno.exprdesigner;

import static com.torneno.exprdesigner.ParseModelTest.parse;
import static com.torneno.exprdesigner.ParseModelTest.text;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J7-J10: a parse model stored as a ParseModel record, read back, viewed lazily and inspected. */
class ParseModelRecordTest {
  private static final String TEXT = "{1, sum(2, 3), rule!myRule(x: 4, y: \"a\")}";

  @BeforeAll
  static void addRule() {
    // The rule call in TEXT is resolved against this registration: x is an integer input and y is
    // a string input.
    RuleRepository.addRule(new Rule("myRule", new String[] {"x", "y"}, new Type[] {Type.INTEGER, Type.STRING}, false));
  }

  @Test
  void modelBecomesRecord() throws Exception {
    EagerParseModel model = parse(TEXT);
    Value<FieldAddressable> value = ParseModelConverter.createRecordConverter(model).toValue();

    // The record converter and the model's own toValue give equal values, typed as the ParseModel
    // record type.
    assertEquals(ParseModelToValueCdtConverter.getParseModelType(), value.getType());
    assertEquals(value, model.toValue());
    FieldAddressable record = value.getValue();
    assertEquals("positional", record.get("type"));
    Object[] children = (Object[]) record.getValue("children").getValue();
    assertEquals(3, children.length);
    FieldAddressable literal = (FieldAddressable) children[0];
    assertEquals("1", literal.get("value"));
    // The literal keeps its value as text, and elementName holds its 1-based list position as a
    // number. Its unlimited field is the empty string here.
    assertEquals(1, literal.get("elementName"));
    assertEquals("", literal.get("unlimited"));
    FieldAddressable rule = (FieldAddressable) children[2];
    assertEquals("rule", rule.get("domain"));
    // The rule's children are stored with the Dictionary type, while the list's children come back
    // as an array.
    assertEquals(Type.DICTIONARY, rule.getValue("children").getRuntimeValue().getType());
  }

  @Test
  void recordBecomesEquivalentEditableModel() throws Exception {
    EagerParseModel model = parse(TEXT);
    EagerParseModel back = CdtToParseModelConverter.getInstance().create(model.toValue());

    assertTrue(ParseModel.equivalentTo(model, back));
    assertEquals(TEXT, text(back));
    // The model read back is separate from the source: editing its first child changes only its
    // own text, and the source still prints TEXT.
    back.getChildren().get(0).setValue("7");
    assertEquals("{7, sum(2, 3), rule!myRule(x: 4, y: \"a\")}", text(back));
    assertEquals(TEXT, text(model));
  }

  @Test
  void lazyViewAnswersAsEagerModel() throws Exception {
    EagerParseModel model = parse(TEXT);
    // The lazy view reads the record in place and must answer like the eager model for types,
    // subtypes, names, paths, tokens, details and domains.
    LazyParseModel lazy = new LazyParseModel(model.toValue());

    assertTrue(ParseModel.equivalentTo(model, lazy));
    LazyParseModel sum = lazy.getChildren().get(1);
    assertEquals(ParseModelNodeType.POSITIONAL, sum.getType());
    assertEquals(Arrays.asList(ParseModelNodeSubtype.FUNCTION, ParseModelNodeSubtype.UNLIMITED), sum.getSubtypes());
    assertEquals("sum", sum.getName());
    // Path {2, 2} is the second argument of the list's second element, sum(2, 3).
    assertArrayEquals(new Object[] {2, 2}, sum.getChildren().get(1).getPath());
    // A call has three token lists: the space before the name, the open paren and the close paren.
    assertEquals(Arrays.asList(Arrays.asList(" "), Arrays.asList("("), Arrays.asList(")")), sum.getTokens());
    assertEquals("\"a\"", lazy.getChildren().get(2).getChildByKey("y").getValue());
    assertEquals(model.getChildren().get(0).getDetails(), lazy.getChildren().get(0).getDetails());
    assertEquals(Domain.RULE, lazy.getChildren().get(2).getDomain());
    // The top-level list reports Domain.DEFAULT, while the rule call reports RULE.
    assertEquals(Domain.DEFAULT, lazy.getDomain());

    // The lazy view can also be built from the typed ParseModel wrapper instead of a raw value.
    LazyParseModel fromRecord = new LazyParseModel(new com.torneno.type.cdt.value.autogen.ParseModel(model.toValue()));
    assertTrue(ParseModel.equivalentTo(model, fromRecord));
  }

  @Test
  void rawRecordChecks() throws Exception {
    // Reads the children array straight from the record, so the static helpers are tested without
    // building a model.
    Object[] children = (Object[]) parse("{sum(1), a!textField(label: \"x\"), 5}").toValue().getValue()
        .getValue("children").getValue();
    FieldAddressable function = (FieldAddressable) children[0];
    FieldAddressable systemRule = (FieldAddressable) children[1];
    FieldAddressable literal = (FieldAddressable) children[2];

    assertTrue(CdtToParseModelConverter.isFunction(function));
    assertFalse(CdtToParseModelConverter.isSystemRule(function));
    assertTrue(CdtToParseModelConverter.isSystemRule(systemRule));
    assertTrue(CdtToParseModelConverter.isType(systemRule, "keyworded"));
    assertFalse(CdtToParseModelConverter.isType(literal, "keyworded"));
    assertEquals("function", CdtToParseModelConverter.getSubtype(function));
    // A literal's subtype is a string of digits, while a function call's subtype is the word
    // function.
    assertTrue(CdtToParseModelConverter.getSubtype(literal).matches("\\d+"));
    assertFalse(CdtToParseModelConverter.isFunction(literal));
  }

  @Test
  void wrongOrMissingRecordIsRejected() throws Exception {
    // The tokens field is a record of the wrong type, and the rejection message names the type it
    // received.
    Value<?> tokens = parse("5").toValue().getValue().getValue("tokens");
    IllegalArgumentException wrong = assertThrows(IllegalArgumentException.class, () -> new LazyParseModel(tokens));
    assertTrue(wrong.getMessage().contains("ParseModelTokens"));
    // A null value gives IllegalArgumentException, while a null typed record gives
    // NullPointerException.
    assertThrows(IllegalArgumentException.class, () -> new LazyParseModel((Value<?>) null));
    assertThrows(NullPointerException.class,
        () -> new LazyParseModel((com.torneno.type.cdt.value.autogen.ParseModel) null));
    assertThrows(NullPointerException.class, () -> CdtToParseModelConverter.isFunction(null));
    // Creating a model from a null value returns null instead of throwing.
    assertNull(CdtToParseModelConverter.getInstance().create((Value<?>) null));
  }
}
