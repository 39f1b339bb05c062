package com.torneno.exprdesigner;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.exprdesigner.generation.ExpressionBuilder;
import com.torneno.exprdesigner.generation.ExpressionBuilderFactory;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class SystemRuleParameterOrderingTest {
  private static EagerParseModel parse(String expression) throws Exception {
    return ParseModelFactory.FACTORY.createModelFromExpression(expression);
  }

  @Test
  void listedRulesTakeDisplayOrderOthersKeepTheirSignature() throws Exception {
    assertArrayEquals(new String[] {"Label", "value", "foo", "bar"},
        SystemRuleParameterOrdering.reorderParameters(new String[] {"value", "foo", "Label", "bar"}));

    // dropdownField is listed: placeholderLabel moves up from its signature slot behind label,
    // and the text is written in that order.
    EagerParseModel dropdown = parse("a!dropdownField(\n  value: 1,\n  label: \"L\",\n  placeholderLabel: \"--\"\n)");
    assertEquals("[label, placeholderLabel, choiceLabels, choiceValues, value, saveInto]",
        new ArrayList<>(dropdown.getChildrenMap().keySet()).toString());
    StringBuilder text = new StringBuilder();
    ExpressionBuilderFactory.getExpressionBuilder(dropdown.getType()).appendModel(text, dropdown.copy(),
        ExpressionBuilder.Options.set().markAsRootNode());
    assertEquals("a!dropdownField(\n  label: \"L\",\n  placeholderLabel: \"--\",\n  value: 1\n)", text.toString());

    // formLayout is not listed, and a positional call of a listed rule is not reordered either.
    assertFalse(SystemRuleParameterOrdering.shouldReorderParameters("formLayout"));
    assertEquals("[label, firstColumnContents, buttons, validations]",
        new ArrayList<>(parse("a!formLayout(validations: {}, label: \"F\")").getChildrenMap().keySet()).toString());
    assertEquals("[label, choiceLabels, choiceValues, placeholderLabel, value, saveInto]",
        new ArrayList<>(parse("a!dropdownField(\"L\", {\"a\"}, {1}, \"--\")").getChildrenMap().keySet()).toString());
  }
}
