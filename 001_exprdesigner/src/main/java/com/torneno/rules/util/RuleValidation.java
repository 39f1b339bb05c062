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
   * A strict name is an identifier (a letter, then letters, digits or underscores); otherwise any
   * non-blank name without quotes is accepted.
   */
  public static boolean isValidName(String name, boolean strict) {
    if (name == null || name.trim().isEmpty()) {
      return false;
    }
    return strict ? IDENTIFIER.matcher(name).matches() : name.indexOf('\'') < 0;
  }

  /**
   * True when a function of the expression language already has this name.
   */
  public static boolean isExistingFunctionName(String name) {
    ExpressionFunctionsConfig functions = ConfigObjectRepository.getConfigObject(ExpressionFunctionsConfig.class);
    return FunctionRepository.getFunction(name) != null || functions.getFunctionByName(new Id(Domain.FN, name), Locale.US) != null;
  }
}
