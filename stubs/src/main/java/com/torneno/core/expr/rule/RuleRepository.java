// Stand-in for the platform's rule store: holds user rules added by callers and the system rules
// listed in the expression function catalogue (the data file read by ExpressionFunctionsConfig).
package com.torneno.core.expr.rule;

import com.torneno.core.expr.portable.Type;
import com.torneno.process.expression.ExpressionFunctionsConfig;
import com.torneno.suiteapi.expression.Function;
import com.torneno.suiteapi.expression.FunctionParameter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The rules expressions can call, found by name ignoring case.
 */
public final class RuleRepository {
  private static final Map<String, Rule> USER_RULES = new HashMap<>();
  private static final Map<String, Rule> SYSTEM_RULES = new HashMap<>();

  static {
    for (Function systemRule : ExpressionFunctionsConfig.readDataFile(ExpressionFunctionsConfig.SYSTEM_RULE)) {
      FunctionParameter[] parameters = systemRule.getFunctionParameters();
      String[] names = new String[parameters.length];
      Type[] types = new Type[parameters.length];
      for (int i = 0; i < parameters.length; i++) {
        names[i] = parameters[i].getName();
        types[i] = Type.getType(parameters[i].getType());
      }
      addRule(new Rule(systemRule.getName(), names, types, true));
    }
  }

  private RuleRepository() {
  }

  /** Adds a rule, replacing a rule of the same kind (user or system) and name. */
  public static void addRule(Rule rule) {
    (rule.isSystem() ? SYSTEM_RULES : USER_RULES).put(fold(rule.getOriginalName()), rule);
  }

  /** The user rule of that name, ignoring case, or null. */
  public static Rule getRuleByName(String name) {
    return USER_RULES.get(fold(name));
  }

  /** The system rule of that lower-case name, or null. */
  public static Rule getSysRuleByFoldedName(String foldedName) {
    return SYSTEM_RULES.get(foldedName);
  }

  private static String fold(String name) {
    return name.toLowerCase(Locale.ROOT);
  }
}
