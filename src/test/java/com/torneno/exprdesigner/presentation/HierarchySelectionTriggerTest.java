/*
 * Checks when selecting a child of a stored a!textField record triggers a hierarchy selection,
 * given bindings that declare one pv variable, model, of the parse-model record type. The helper
 * stores the expression, creates the trigger for the parent and asks it about the child under one
 * keyword. Value and saveInto children that name the bound variable, or a valid field of its type,
 * trigger. A generated, empty or null saveInto triggers whatever the variable.
 */
package com.torneno.exprdesigner.presentation;

import static com.torneno.exprdesigner.presentation.ParseModelFieldAddressableReaderTest.child;
import static com.torneno.exprdesigner.presentation.ParseModelFieldAddressableReaderTest.store;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.core.util.FluentValueList;
import com.torneno.type.cdt.value.autogen.ParseModel;
import org.junit.jupiter.api.Test;

class HierarchySelectionTriggerTest {
  /**
   * A variable record holds a name and the integer type id of the parse-model record type, the
   * name/typeId shape the trigger reads from the bindings.
   */
  private static final Value<Dictionary> MODEL = FluentDictionary.create()
      .put("name", Type.STRING.valueOf("model"))
      .put("typeId", Type.INTEGER.valueOf(Type.getType(ParseModel.QNAME).getTypeId().intValue())).toValue();
  /**
   * Bindings map a domain name to a list of variable records; here only pv is bound, holding
   * model.
   */
  private static final Value<Dictionary> BINDINGS =
      FluentDictionary.create().put("pv", FluentValueList.create().add(MODEL).toValue()).toValue();

  private static boolean triggers(String expression, String keyword) throws Exception {
    Value<FieldAddressable> parent = store(expression);
    // The trigger is created for the parent node and then tested against one of that parent's
    // children.
    return HierarchySelectionTrigger.create(BINDINGS, parent).isTriggeredBy(child(parent, keyword));
  }

  @Test
  void valueOrSaveIntoLeafTriggersAndOtherLeafDoesNot() throws Exception {
    String field = "a!textField(label: pv!model, value: pv!model.value, saveInto: pv!model.nope)";
    assertTrue(triggers(field, "value"));
    assertFalse(triggers(field, "label"));
    // An unknown field is no valid selection on the variable's type.
    assertFalse(triggers(field, "saveInto"));
    // pv!MODEL matches the bound name model, so the variable lookup ignores case.
    assertTrue(triggers("a!textField(value: pv!MODEL)", "value"));
    // A generated saveInto, an empty list and a null literal trigger whatever the variable.
    assertTrue(triggers("a!textField(value: pv!other)", "saveInto"));
    assertTrue(triggers("a!textField(saveInto: {})", "saveInto"));
    assertTrue(triggers("a!textField(saveInto: null())", "saveInto"));
  }

  @Test
  void noTriggerForUnknownVariableListSelectionIndexOrOtherParent() throws Exception {
    assertFalse(triggers("a!textField(value: pv!other)", "value"));
    assertFalse(triggers("a!textField(value: local!model)", "value"));
    // A path that goes through tokens twice, an index [1] and a local variable with the bound name
    // are all rejected.
    assertFalse(triggers("a!textField(value: pv!model.tokens.tokens)", "value"));
    assertFalse(triggers("a!textField(value: pv!model[1])", "value"));
    Value<FieldAddressable> value = child(store("a!textField(value: pv!model)"), "value");
    // A trigger created on the value node itself does not fire for that same node.
    assertFalse(HierarchySelectionTrigger.create(BINDINGS, value).isTriggeredBy(value));
  }
}
