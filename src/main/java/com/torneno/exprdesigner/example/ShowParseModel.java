package com.torneno.exprdesigner.example;

import com.torneno.exprdesigner.EagerParseModel;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelFactory;
import com.torneno.exprdesigner.generation.ExpressionBuilder;
import com.torneno.exprdesigner.generation.ExpressionBuilderFactory;

import java.util.Arrays;

/**
 * The README's example: parses the expression given on the command line (its arguments joined by
 * spaces), prints the parse model tree, one node a line, then the model written back as text.
 */
public final class ShowParseModel {
  private ShowParseModel() {
  }

  public static void main(String[] args) throws Exception {
    EagerParseModel model = ParseModelFactory.FACTORY.createModelFromExpression(String.join(" ", args));
    print(model, "");
    StringBuilder text = new StringBuilder();
    ExpressionBuilderFactory.getExpressionBuilder(model.getType()).appendModel(text, model.copy(),
        ExpressionBuilder.Options.set().markAsRootNode());
    System.out.println("Written back: " + text);
  }

  private static void print(ParseModel<?> node, String indent) {
    System.out.println(indent + node.getType() + " " + node.getSubtypes() + " name=" + node.getName() + " value="
        + node.getValue() + " path=" + Arrays.toString(node.getPath()) + (node.isGenerated() ? " (generated)" : ""));
    for (ParseModel<?> child : node.getChildren()) {
      print(child, indent + "  ");
    }
  }
}
