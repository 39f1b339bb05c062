package com.torneno.exprdesigner;

import static com.torneno.exprdesigner.ParseModelTest.parse;
import static com.torneno.exprdesigner.ParseModelTest.text;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class SystemRuleParameterOrderingTest {
  @Test
  void listedRulesTakeDisplayOrderOthersKeepTheirSignature() throws Exception {
    assertArrayEquals(new String[] {"Label", "value", "foo", "bar"},
        SystemRuleParameterOrdering.reorderParameters(new String[] {"value", "foo", "Label", "bar"}));

    // dropdownField is listed: placeholderLabel moves up from its signature slot behind label,
    // and the text is written in that order.
    EagerParseModel dropdown = parse("a!dropdownField(\n  value: 1,\n  label: \"L\",\n  placeholderLabel: \"--\"\n)");
    assertEquals("[label, placeholderLabel, choiceLabels, choiceValues, value, saveInto]",
        new ArrayList<>(dropdown.getChildrenMap().keySet()).toString());
    assertEquals("a!dropdownField(\n  label: \"L\",\n  placeholderLabel: \"--\",\n  value: 1\n)", text(dropdown));

    // formLayout is not listed, and a positional call of a listed rule is not reordered either.
    assertFalse(SystemRuleParameterOrdering.shouldReorderParameters("formLayout"));
    assertEquals("[label, firstColumnContents, buttons, validations]",
        new ArrayList<>(parse("a!formLayout(validations: {}, label: \"F\")").getChildrenMap().keySet()).toString());
    assertEquals("[label, choiceLabels, choiceValues, placeholderLabel, value, saveInto]",
        new ArrayList<>(parse("a!dropdownField(\"L\", {\"a\"}, {1}, \"--\")").getChildrenMap().keySet()).toString());
  }
}
