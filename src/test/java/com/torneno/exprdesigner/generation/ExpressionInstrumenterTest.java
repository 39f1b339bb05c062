package com.torneno.exprdesigner.generation;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.exprdesigner.EagerParseModel;
import com.torneno.exprdesigner.ParseModelFactory;
import org.junit.jupiter.api.Test;

/**
 * J6: the instrumented expression, each wrapped node calling a!expd_designInfo with its path.
 */
class ExpressionInstrumenterTest {
  private static final String CALL = "a!expd_designInfo(path!value,model!parseModel,";

  private static String instrument(String expression, ExpressionBuilder.Options options) throws Exception {
    EagerParseModel model = ParseModelFactory.FACTORY.createModelFromExpression(expression);
    StringBuilder sb = new StringBuilder();
    ExpressionBuilderFactory.getExpressionBuilder(model.getType()).appendModel(sb, model, options);
    return sb.toString();
  }

  @Test
  void wrapsEachInstrumentableNode() throws Exception {
    // Root and the label call are wrapped, the latter after its keyword; the literal, the saveInto
    // input and the save call are not.
    assertEquals(CALL + "a!textField(label:" + CALL + " fn!sum(1),{\"label\"},path!value,fn!false()), value: 1,"
        + " saveInto: {fn!save(1, 2)}),{},path!value,fn!false())",
        instrument("a!textField(label: fn!sum(1), value: 1, saveInto: {fn!save(1, 2)})",
            ExpressionBuilder.Options.set().markAsRootNode().instrumentExpression()));

    // Pass-through flips the last argument; the children of a user rule stay unwrapped.
    RuleRepository.addRule(new Rule("otherRule", new String[] {"x"}, new Type[] {Type.INTEGER}, false));
    assertEquals(CALL + "{1," + CALL + " rule!otherRule(x: fn!sum(2)),{2},path!value,fn!true())},{},path!value,fn!true())",
        instrument("{1, rule!otherRule(x: fn!sum(2))}",
            ExpressionBuilder.Options.set().markAsRootNode().instrumentExpression().instrumentPassthrough()));

    assertEquals("{1, fn!sum(2)}", instrument("{1, fn!sum(2)}", ExpressionBuilder.Options.set().markAsRootNode()));
  }
}
