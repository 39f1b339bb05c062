/*
 * Answers questions about the callable names used in expressions: whether a name is a function or
 * a rule, what its inputs are called, the type of an input, the 1-based position of a keyword, and
 * where an unlimited parameter sits. Functions are looked up in the injected
 * ExpressionFunctionsConfig by an Id built from domain and name, always with Locale.US. Rules come
 * from the static RuleRepository, trying the user rule by its given name first and the system rule
 * by its lower-cased name second. The one-argument function existence check uses a lower-cased
 * name set merged from the config and FunctionRepository, which is built on first use and kept for
 * the life of the instance.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.core.expr.tree.FunctionRepository;
import com.torneno.process.expression.ExpressionFunctionsConfig;
import com.torneno.process.expression.ExpressionRuntimeException;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.expression.Function;
import com.torneno.suiteapi.expression.FunctionParameter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ExpressionDocumentationReader
{
  /**
   * Format arguments are the simple name of the subtype class, then the subtype that was rejected.
   */
  private static final String EXPECTED_CALLABLE_SUBTYPE = "Expected a callable %s such as function, rule or systemrule, but instead got %s";
  /**
   * Lower-case names compared against lower-cased input, so "With" and "WITH" also match.
   */
  static final String WITH_FN = "with";
  static final String LOAD_FN = "load";
  static final String UNABLE_TO_FIND_UNLIMITED_PARAMETER = "Unable to find the unlimited parameter for unlimited parameter function %s";

  private final ExpressionFunctionsConfig functionsConfig;

  /**
   * Null until the first one-argument doesFunctionExist call; never reset afterwards, so this
   * instance keeps the names that existed at that moment.
   */
  private Set<String> functionNames;

  /**
   * Reads the function configuration from ConfigObjectRepository on each call, so every call
   * creates a new reader with an empty name cache.
   */
  public static ExpressionDocumentationReader getExpressionDocumentationReader()
  {
    final ExpressionFunctionsConfig functionConfig = ConfigObjectRepository.getConfigObject(ExpressionFunctionsConfig.class);
    return new ExpressionDocumentationReader(functionConfig);
  }

  public ExpressionDocumentationReader(ExpressionFunctionsConfig functionsConfig)
  {
    this.functionsConfig = functionsConfig;
  }

  public boolean doesNameExist(String name)
  {
    // The function check runs first and uses the cached name set, so it matches names in any case.
    return doesFunctionExist(name) || doesRuleExist(name);
  }

  public String[] getInputNames(String name)
  {
    Preconditions.checkArgument(doesNameExist(name), "No function or rule with the name %s exists.", name);
    // Rules are checked before functions, so a name that is both a rule and a function yields the
    // rule's input names.
    if (doesRuleExist(name))
    {
      return getRuleInputNames(name);
    }
    else if (doesFunctionExist(name))
    {
      return getFunctionInputNames(name);
    }
    else
    {
      // To hide checked FunctionException
      throw new AppianRuntimeException(new AppianException(new FunctionException("Invalid function " + name)));
    }
  }

  public boolean functionHasUnlimitedParameters(Domain domain, String name) {
    Function function = getFunction(domain, name);
    // A name unknown in the given domain counts as having no unlimited parameters rather than
    // failing.
    if (function == null)
      return false;
    return function.isUnlimitedParameters();
  }

  /**
   * Example: parameters [a, b*, c] give MIDDLE, [a*, b] give FIRST, [a, b*] give LAST, and a
   * single [a*] gives ALL; a function without the unlimited flag gives NONE.
   */
  public UnlimitedParameterPosition getUnlimitedParameterPosition(Domain domain, String name)
  {
    Function function = getFunction(domain, name);
    if (function == null || !function.isUnlimitedParameters())
      return UnlimitedParameterPosition.NONE;
    FunctionParameter[] parameters = function.getFunctionParameters();
    if (parameters.length == 1)
    {
      Assume.that(parameters[0].isUnlimited());
      return UnlimitedParameterPosition.ALL;
    }
    // With and load return FIRST here before their parameters are scanned, whatever their
    // parameter layout.
    if (ExpressionDocumentationReader.LOAD_FN.equals(name.toLowerCase()) || ExpressionDocumentationReader.WITH_FN.equals(name.toLowerCase()))
    {
      //the index used in buildChild is incremented: 1, 2, 2, 2, ...
      return UnlimitedParameterPosition.FIRST;
    }
    UnlimitedParameterPosition parameterPosition= null;
    // Only the first unlimited parameter decides the position, because the loop breaks as soon as
    // it finds one.
    for(int i=0; i<parameters.length; ++i)
    {
      FunctionParameter functionParameter = parameters[i];
      if (!functionParameter.isUnlimited())
        continue;
      if (i == 0)
      {
        parameterPosition = UnlimitedParameterPosition.FIRST;
      }
      else	if (i == parameters.length -1)
      {
        parameterPosition  = UnlimitedParameterPosition.LAST;
      }
      else
      {
        parameterPosition  = UnlimitedParameterPosition.MIDDLE;
      }
      break;
    }
    // Reached when the function is flagged unlimited but none of its parameters is marked
    // unlimited.
    if (parameterPosition == null)
    {
      throw new ParseModelGenerationException(String.format(UNABLE_TO_FIND_UNLIMITED_PARAMETER, name));
    }
    return parameterPosition;
  }

  /**
   * Used when the subtype is unknown: a rule with this name takes precedence over a function, and
   * null means neither exists.
   */
  private Long getInputType(Domain functionDomain, String ruleName, String inputName)
  {
    Rule rule = getRule(ruleName);
    if (rule != null) {
      return getRuleParameterType(rule, inputName);
    }
    Function func = getFunction(functionDomain, ruleName);
    if (func != null) {
      return getFunctionParameterType(func, inputName);
    }

    return null;
  }

  public Long getRuleInputType(ParseModelNodeSubtype parseModelNodeSubtype, String ruleName, String inputName)
  {
    Assume.that(!ParseModelNodeSubtype.FUNCTION.equals(parseModelNodeSubtype), "Do not call this method for a function.");
    // DEFAULT is passed as the domain, and getFunction maps it to FN; a null subtype falls back to
    // the rule-then-function search.
    return getInputType(parseModelNodeSubtype, Domain.DEFAULT, ruleName, inputName);
  }

  public Long getInputType(ParseModelNodeSubtype parseModelNodeSubtype, Domain domain, String ruleName, String inputName)
  {
    if (parseModelNodeSubtype == null) {
      return getInputType(domain, ruleName, inputName);
    }

    // A missing user or system rule yields null from getRuleParameterType, but a missing function
    // fails the Assume check instead.
    if (parseModelNodeSubtype.isRule()) {
      return getRuleParameterType(getUserRule(ruleName), inputName);
    } else if (parseModelNodeSubtype.isSystemRule()) {
      return getRuleParameterType(getSystemRule(ruleName), inputName);
    } else if (parseModelNodeSubtype.isFunction()) {
      Function function = getFunction(domain, ruleName);
      Assume.notNull(function, "Function %s does not exist.", ruleName);
      return getFunctionParameterType(function, inputName);
    }

    // Subtypes that are neither rule, system rule nor function have no input types.
    return null;
  }

  /**
   * Each branch throws IllegalArgumentException when the named callable does not exist, and any
   * other subtype, null included, throws ExpressionRuntimeException.
   */
  public boolean hasParametersInSignature(ParseModelNodeSubtype subtype, String name) {
    if (ParseModelNodeSubtype.FUNCTION == subtype) {
      return getFunctionInputNames(name).length > 0;
    } else if (ParseModelNodeSubtype.SYSTEMRULE == subtype) {
      return getSystemRuleInputNames(name).length > 0;
    } else if (ParseModelNodeSubtype.RULE == subtype) {
      return getUserRuleInputNames(name).length > 0;
    }
    throw new ExpressionRuntimeException(String.format(EXPECTED_CALLABLE_SUBTYPE, ParseModelNodeSubtype.class.getSimpleName(), subtype));
  }

  public boolean doesFunctionExist(String name)
  {
    // Lower-cases the name to match the cached set; a null name throws NullPointerException here.
    return getAllFunctionNames().contains(name.toLowerCase());
  }

  public boolean doesFunctionExist(Domain domain, String name)
  {
    // Checks one domain through the config only, unlike the one-argument form, which also counts
    // FunctionRepository names.
    return getFunction(domain, name) != null;
  }

  public boolean doesRuleExist(String name)
  {
    return getRule(name) != null;
  }

  public static boolean isSystemRule(String name)
  {
    return getSystemRule(name) != null;
  }

  public static boolean isUserRule(String ruleName)
  {
    Rule rule = getUserRule(ruleName);
    // The rule returned by the user-rule lookup is checked for its system flag, so only non-system
    // rules count.
    return rule != null && !rule.isSystem();
  }

  /**
   * Returns the 1-based position of the keyword among the inputs, ignoring case, or 0 when it is
   * absent: for inputs [Value, Format], "format" gives indexOf 1 plus 1, that is 2, and "x" gives
   * -1 plus 1, that is 0.
   */
  public int getIndexForKeyword(String ruleName, String keyword)
  {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(ruleName), "Parameter ruleName shouldn't be null or empty.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(keyword), "Parameter keyword shouldn't be null or empty.");
    String lcRuleName = ruleName.toLowerCase();
    String lcKeyword = keyword.toLowerCase();
    // getInputNames receives the lower-cased name, so the user-rule lookup is also given the
    // lower-case form.
    List<String> inputNames = Arrays.asList(getInputNames(lcRuleName));
    ArrayList<String> lcInputNames = Lists.newArrayList(toLowerCase(inputNames));
    return lcInputNames.indexOf(lcKeyword) + 1;
  }

  private Function getFunction(Domain domain, String name)
  {
    // A null or DEFAULT domain is treated as FN, so unqualified names resolve to the standard
    // function domain.
    final boolean hasNullOrDefaultDomain = domain == null || Domain.DEFAULT.equals(domain);
    if (hasNullOrDefaultDomain) {
      domain = Domain.FN;
    }
    Id funcId = new Id(domain, name);
    return functionsConfig.getFunctionByName(funcId, Locale.US);
  }

  private static Rule getRule(String name)
  {
    Rule rule = getUserRule(name);
    if (rule == null) {
      rule = getSystemRule(name);
    }
    return rule;
  }

  private static Rule getUserRule(String name)
  {
    return RuleRepository.getRuleByName(name);
  }

  private static Rule getSystemRule(String name)
  {
    // System rules are keyed by folded (lower-case) name, so system-rule lookups ignore case.
    return RuleRepository.getSysRuleByFoldedName(name.toLowerCase());
  }

  private Set<String> getAllFunctionNames()
  {
    if (functionNames == null) {
      functionNames = Sets.newHashSet(getLowerCaseFunctionNames());
    }
    return functionNames;
  }

  private Iterable<String> getLowerCaseFunctionNames()
  {
    Set<String> set = Sets.newHashSet();
    // Union of both sources; the set removes names that appear in both.
    set.addAll(toLowerCase(functionsConfig.getFunctionNames()));
    set.addAll(toLowerCase(Arrays.asList(FunctionRepository.getFunctionNames())));
    return set;
  }


  private static Collection<String> toLowerCase(Iterable<String> values)
  {
    // Iterables.transform returns a lazy view, so the result is copied into a list to apply the
    // mapping once.
    return Lists.newArrayList(Iterables.transform(values, new com.google.common.base.Function<String, String>()
    {
      @Override
      public String apply(String name)
      {
        return name.toLowerCase();
      }
    }));
  }

  private static Long getFunctionParameterType(Function function, String inputName)
  {
    // Matches ignoring case and returns the first match; no parameters or no match gives null, and
    // the int type is widened to Long.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(inputName), "Parameter name shouldn't be null or empty.");
    FunctionParameter[] parameters = function.getFunctionParameters();
    if (parameters == null || parameters.length == 0) {
      return null;
    }
    for (FunctionParameter parameter : parameters) {
      if (parameter.getName().equalsIgnoreCase(inputName)) {
        return (long) parameter.getType();
      }
    }
    return null;
  }

  private static Long getRuleParameterType(Rule rule, String paramName)
  {
    // Parameter types are read by the same index as the names, so both arrays must line up. A
    // missing rule or null names mean no inputs, and the result is null.
    if (rule == null) {
      return null;
    }
    String[] paramNames = rule.getParameterName();
    paramNames = paramNames != null ? paramNames : new String[0];
    Type[] parameterType = rule.getParameterType();
    for (int i = 0; i < paramNames.length; i++) {
      if (paramNames[i].equalsIgnoreCase(paramName)) {
        return parameterType[i].getTypeId();
      }
    }
    return null;
  }

  /**
   * Throws IllegalArgumentException for an empty name or an unknown rule; a rule with null
   * parameter names yields an empty array.
   */
  public String[] getUserRuleInputNames(String ruleName)
  {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(ruleName), "Parameter ruleName shouldn't be null or empty." );
    final Rule rule = getUserRule(ruleName);
    Preconditions.checkArgument(rule != null, "Rule %s does not exist.", ruleName);
    String[] parameters = rule.getParameterName();
    return parameters != null ? parameters : new String[0];
  }

  public String[] getSystemRuleInputNames(String name)
  {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Parameter name shouldn't be null or empty." );
    final Rule systemRule = getSystemRule(name);
    Preconditions.checkArgument(systemRule != null, "Rule %s does not exist.", name);
    String[] parameters = getSystemRule(name).getParameterName();
    return parameters != null ? parameters : new String[0];
  }

  /**
   * Checks existence against the merged name set, then looks in the FN domain before SYS.
   */
  public String[] getFunctionInputNames(String name)
  {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Parameter name shouldn't be null or empty." );
    Preconditions.checkArgument(doesFunctionExist(name), "Function %s does not exist.", name);
    Function function = getFunction(new Id(Domain.FN, name));
    if (function == null) {
      function = getFunction(new Id(Domain.SYS, name));
    }
    // A function known only to FunctionRepository has no documented inputs.
    return getParameterNames(function == null ? null : function.getFunctionParameters());
  }

  private Function getFunction(Id funcId)
  {
    return functionsConfig.getFunctionByName(funcId, Locale.US);
  }

  /**
   * Keeps the declaration order, which getIndexForKeyword relies on for its positions.
   */
  private static String[] getParameterNames(FunctionParameter[] parameters)
  {
    if (parameters == null || parameters.length == 0) {
      return new String[0];
    }
    final String[] inputNames = new String[parameters.length];
    for (int i=0; i< parameters.length; i++) {
      inputNames[i] = parameters[i].getName();
    }
    return inputNames;
  }

  private String[] getRuleInputNames(String ruleName)
  {
    // Looks for the user rule first, then the system rule, as getRule does.
    Rule rule = getRule(ruleName);
    Preconditions.checkArgument(rule != null, "Rule %s does not exist.", ruleName);
    String[] parameterNames = rule.getParameterName();
    return parameterNames == null ? new String[0] : parameterNames;
  }

}
