package com.torneno.rules.util;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.FunctionRepository;
import com.torneno.process.expression.ExpressionFunctionsConfig;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks on the names of rules.
 */
public final class RuleValidation {
  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

  private RuleValidation() {
  }

  /**
   * A valid name is an identifier (a letter, then letters, digits or underscores); only strict
   * checking is supported.
   */
  public static boolean isValidName(String name, boolean strict) {
    return name != null && IDENTIFIER.matcher(name).matches();
  }

  /**
   * True when a function of the expression language already has this name.
   */
  public static boolean isExistingFunctionName(String name) {
    ExpressionFunctionsConfig functions = ConfigObjectRepository.getConfigObject(ExpressionFunctionsConfig.class);
    return FunctionRepository.getFunction(name) != null || functions.getFunctionByName(new Id(Domain.FN, name), Locale.US) != null;
  }
}
