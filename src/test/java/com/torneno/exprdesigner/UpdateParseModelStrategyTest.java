package com.torneno.exprdesigner;

import static com.torneno.exprdesigner.UpdateParseModelOperation.*;
import static com.torneno.exprdesigner.ParseModelTest.parse;
import static com.torneno.exprdesigner.ParseModelTest.text;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J4 and cut-paste: edits on models parsed from text, checked on the text written back (J5).
 */
class UpdateParseModelStrategyTest {
  private static final String LIST = "{\n  1,\n  2,\n  3\n}";
  private static final String IF = "fn!if(\n  true,\n  1,\n  2\n)";
  private static final String RULE = "rule!listRule(\n  x: fn!sum(1),\n  items: {\n    1,\n    2\n  }\n)";
  private static final String FIELD = "a!textField(\n  label: \"L\"\n)";

  @BeforeAll
  static void addUserRule() {
    RuleRepository.addRule(new Rule("listRule", new String[] {"x", "items"}, new Type[] {Type.INTEGER, Type.LIST_OF_VARIANT}, false));
  }

  private static UpdateParseModelParameters params(UpdateParseModelOperation operation, EagerParseModel root, Object... path) {
    return UpdateParseModelParameters.create().setOperation(operation).setRootNode(root).setPath(path);
  }

  private static String apply(UpdateParseModelStrategy strategy, UpdateParseModelOperation operation, String expression,
      String node, Object... path) throws Exception {
    UpdateParseModelParameters p = params(operation, parse(expression), path);
    return text(strategy.updateParseModel(node == null ? p : p.setUpdateNode(parse(node))));
  }

  @Test
  void addAboveAndBelow() throws Exception {
    UpdateParseModelStrategy add = new UpdateParseModelAddStrategy();
    EagerParseModel list = parse(LIST);
    add.updateParseModel(params(ADD_BELOW, list, 3).setUpdateNode(parse("4")));
    assertEquals("{\n  1,\n  2,\n  3,\n  4\n}", text(list));
    assertEquals(Integer.valueOf(4), list.getSubParseModel(new Object[] {4}).getElementIndex());

    assertEquals("fn!if(\n  5,\n  true,\n  1,\n  2\n)", apply(add, ADD_ABOVE, IF, "5", 1));
    // An empty generated list input of a system rule becomes a real, keyworded list.
    assertEquals("a!textField(\n  label: \"L\",\n  saveInto: {\n    fn!save(1, 2)\n  }\n)",
        apply(add, ADD_BELOW, FIELD, "fn!save(1, 2)", "saveInto", 0));

    // A relative root: the path is below it, and its own path is put in front.
    EagerParseModel rule = parse(RULE);
    add.updateParseModel(params(ADD_ABOVE, rule.getSubParseModel(new Object[] {"items"}), 1).setUpdateNode(parse("0")));
    assertEquals("rule!listRule(\n  x: fn!sum(1),\n  items: {\n    0,\n    1,\n    2\n  }\n)", text(rule));
    assertArrayEquals(new Object[] {"items", 1}, rule.getSubParseModel(new Object[] {"items", 1}).getPath());
    assertArrayEquals(new Object[] {"items", 3}, rule.getSubParseModel(new Object[] {"items", 3}).getPath());
  }

  @Test
  void delete() throws Exception {
    UpdateParseModelStrategy delete = new UpdateParseModelDeleteStrategy();
    assertEquals("{\n  1,\n  2\n}", apply(delete, DELETE, LIST, null, 3));
    // A formal parameter: the later ones move left; the last one is replaced by a placeholder.
    assertEquals("fn!if(\n  true,\n  2\n)", apply(delete, DELETE, IF, null, 2));
    EagerParseModel ifModel = delete.updateParseModel(params(DELETE, parse(IF), 3));
    assertEquals("fn!if(\n  true,\n  1\n)", text(ifModel));
    assertTrue(ifModel.getSubParseModel(new Object[] {3}).isGenerated());
    // As a parse of the text gives it: 1 takes the Boolean subtype of condition, and valueIfFalse
    // keeps its slot as a placeholder, which can then be updated.
    EagerParseModel shifted = delete.updateParseModel(params(DELETE, parse(IF), 1));
    assertTrue(shifted.equivalentTo(parse(text(shifted))));
    new UpdateParseModelValueStrategy().updateParseModel(params(UPDATE, shifted, 3).setUpdateNode(parse("3")));
    assertEquals("fn!if(\n  1,\n  2,\n  3\n)", text(shifted));
    // An unlimited parameter whose name another value still holds leaves no placeholder.
    shifted = delete.updateParseModel(params(DELETE, parse("fn!append({}, 1, 2)"), 1));
    assertTrue(shifted.equivalentTo(parse(text(shifted))));
    // A rule input is replaced by a generated placeholder of the same name.
    EagerParseModel rule = delete.updateParseModel(params(DELETE, parse(RULE), "x"));
    assertEquals("rule!listRule(\n  items: {\n    1,\n    2\n  }\n)", text(rule));
    assertEquals("x", rule.getSubParseModel(new Object[] {"x"}).getElementName());
    assertNull(delete.updateParseModel(params(DELETE, parse(LIST))));
  }

  @Test
  void moveUpAndDown() throws Exception {
    UpdateParseModelStrategy move = new UpdateParseModelMoveStrategy();
    assertEquals("{\n  1,\n  3,\n  2\n}", apply(move, MOVE_UP, LIST, null, 3));
    EagerParseModel ifModel = move.updateParseModel(params(MOVE_DOWN, parse(IF), 2));
    assertEquals("fn!if(\n  true,\n  2,\n  1\n)", text(ifModel));
    assertEquals("valueIfTrue", ifModel.getSubParseModel(new Object[] {2}).getElementName());
    assertEquals("rule!listRule(\n  x: fn!sum(1),\n  items: {\n    2,\n    1\n  }\n)", apply(move, MOVE_DOWN, RULE, null, "items", 1));
    // Past either end nothing moves; a keyed parent cannot move its inputs.
    assertEquals(LIST, apply(move, MOVE_UP, LIST, null, 1));
    assertThrows(IllegalStateException.class, () -> move.updateParseModel(params(MOVE_UP, parse(RULE), "items")));
  }

  @Test
  void replaceAndUpdate() throws Exception {
    UpdateParseModelStrategy replace = new UpdateParseModelReplaceStrategy();
    UpdateParseModelStrategy update = new UpdateParseModelValueStrategy();
    assertEquals("{\n  1,\n  fn!sum(2),\n  3\n}", apply(replace, REPLACE, LIST, "fn!sum(2)", 2));
    assertEquals("fn!if(\n  false,\n  1,\n  2\n)", apply(update, UPDATE, IF, "false", 1));
    assertEquals("rule!listRule(\n  x: fn!if(true, 1, 2),\n  items: {\n    1,\n    2\n  }\n)",
        apply(replace, REPLACE, RULE, "fn!if(true, 1, 2)", "x"));
    // A generated input gets its keyword.
    assertEquals("a!textField(\n  label: \"L\",\n  value: \"v\"\n)", apply(update, UPDATE, FIELD, "\"v\"", "value"));
    assertEquals("a!textField(\n  label: \"L\",\n  value: \"v\"\n  , saveInto: {}\n)",
        apply(update, UPDATE, "a!textField(\n  label: \"L\"\n  , saveInto: {}\n)", "\"v\"", "value"));
    assertEquals("7", apply(replace, REPLACE, LIST, "7"));
  }

  @Test
  void cutPaste() throws Exception {
    UpdateParseModelStrategy cutPaste = new UpdateParseModelCutPasteStrategy();
    // The removal moves the later siblings up, so the paste path [3] becomes [2].
    assertEquals("{\n  2,\n  3,\n  1\n}", text(cutPaste.updateParseModel(params(CUT_PASTE_BELOW, parse(LIST), 3)
        .setCutPath(new Object[] {1}))));
    assertEquals("{\n  3,\n  1,\n  2\n}", text(cutPaste.updateParseModel(params(CUT_PASTE_ABOVE, parse(LIST), 1)
        .setCutPath(new Object[] {3}))));
    // A rule input leaves a placeholder and arrives as a list item, without its keyword.
    assertEquals("rule!listRule(\n  items: {\n    fn!sum(1),\n    1,\n    2\n  }\n)",
        text(cutPaste.updateParseModel(params(CUT_PASTE_ABOVE, parse(RULE), "items", 1).setCutPath(new Object[] {"x"}))));
    // A nested node is indented for its new depth.
    assertEquals("{\n  {\n    3,\n    fn!sum(\n      1,\n      2\n    )\n  }\n}", text(cutPaste.updateParseModel(
        params(CUT_PASTE_BELOW, parse("{\n  fn!sum(\n    1,\n    2\n  ),\n  {\n    3\n  }\n}"), 2, 1).setCutPath(new Object[] {1}))));
  }

  @Test
  void cutPasteRefusesFirstAndCarriesNoLineBreak() throws Exception {
    UpdateParseModelStrategy cutPaste = new UpdateParseModelCutPasteStrategy();
    EagerParseModel list = parse(LIST);
    // An empty paste path, or index 0 below a node that is no list, is refused before the cut.
    assertThrows(IllegalArgumentException.class, () -> cutPaste.updateParseModel(params(CUT_PASTE_BELOW, list).setCutPath(new Object[] {1})));
    assertThrows(IllegalArgumentException.class, () -> cutPaste.updateParseModel(params(CUT_PASTE_BELOW, list, 2, 0).setCutPath(new Object[] {1})));
    assertEquals(LIST, text(list));
    // The line break that closed the node's old list or call stays behind, in the middle and at the end.
    assertEquals("{\n  1,\n  2,\n  {}\n}", text(cutPaste.updateParseModel(params(CUT_PASTE_BELOW,
        parse("{\n  1,\n  {\n    2\n  }\n}"), 1).setCutPath(new Object[] {2, 1}))));
    assertEquals("{\n  fn!sum(),\n  2,\n  1\n}", text(cutPaste.updateParseModel(params(CUT_PASTE_BELOW,
        parse("{\n  fn!sum(\n    1\n  ),\n  2\n}"), 2).setCutPath(new Object[] {1, 1}))));
    // Index 0 pastes into an empty list, a placeholder or {}, as ADD_BELOW there does.
    assertEquals("a!textField(\n  saveInto: {\n    \"L\"\n  }\n)", text(cutPaste.updateParseModel(
        params(CUT_PASTE_BELOW, parse(FIELD), "saveInto", 0).setCutPath(new Object[] {"label"}))));
    assertEquals("{\n  {\n    1\n  }\n}", text(cutPaste.updateParseModel(params(CUT_PASTE_ABOVE,
        parse("{\n  1,\n  {}\n}"), 2, 0).setCutPath(new Object[] {1}))));
  }

  @Test
  void wrongOperationOrPathToNoNode() throws Exception {
    EagerParseModel list = parse(LIST);
    EagerParseModel four = parse("4");
    assertThrows(IllegalArgumentException.class,
        () -> new UpdateParseModelAddStrategy().updateParseModel(params(DELETE, list, 1).setUpdateNode(four)));
    assertThrows(IllegalStateException.class, () -> new UpdateParseModelDeleteStrategy().updateParseModel(params(ADD_ABOVE, list, 1)));
    assertThrows(IllegalStateException.class, () -> new UpdateParseModelMoveStrategy().updateParseModel(params(DELETE, list, 1)));
    assertThrows(IllegalArgumentException.class,
        () -> new UpdateParseModelReplaceStrategy().updateParseModel(params(MOVE_UP, list, 1).setUpdateNode(four)));
    UpdateParseModelStrategy cutPaste = new UpdateParseModelCutPasteStrategy();
    assertThrows(IllegalArgumentException.class, () -> cutPaste.updateParseModel(params(MOVE_UP, list, 1).setCutPath(new Object[] {2})));
    assertEquals(LIST, text(list));

    assertThrows(IllegalArgumentException.class,
        () -> new UpdateParseModelAddStrategy().updateParseModel(params(ADD_BELOW, list, 9, 1).setUpdateNode(four)));
    assertEquals("Invalid path to delete node: [9]", assertThrows(NullPointerException.class,
        () -> new UpdateParseModelDeleteStrategy().updateParseModel(params(DELETE, list, 9))).getMessage());
    assertThrows(IllegalStateException.class,
        () -> new UpdateParseModelValueStrategy().updateParseModel(params(UPDATE, list, 9).setUpdateNode(four)));
    assertThrows(IllegalArgumentException.class, () -> cutPaste.updateParseModel(params(CUT_PASTE_BELOW, list, 1).setCutPath(new Object[] {9})));
    // The paste target must exist and lie outside the cut node; the model is left as it was.
    assertThrows(IllegalArgumentException.class, () -> cutPaste.updateParseModel(params(CUT_PASTE_BELOW, list, 9).setCutPath(new Object[] {1})));
    assertThrows(IllegalArgumentException.class, () -> cutPaste.updateParseModel(params(CUT_PASTE_BELOW, list, 1).setCutPath(new Object[] {1})));
    assertEquals(LIST, text(list));
  }
}
