package com.torneno.exprdesigner.sysrulemetadata;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * This entry represents rule metadata.
 *
 */
public final class RuleEntry {
  private static final String GENERIC_FRIENDLY_NAME_KEY = "generic";
  /**
   * A single shared value, built on first use and returned for every generic entry.
   */
  private static Value<Dictionary> genericFriendlyNameEntry;
  private boolean usesGenericFriendlyNames = false;
  /**
   * Keys are rule input names, already lowercased by RuleInputEntry. Lookups lowercase their
   * argument to match.
   */
  private final Map<String, RuleInputEntry> ruleInputs = Maps.newHashMap();
  private final FluentDictionary builder = FluentDictionary.create();
  private final RuleType type;
  private boolean isSupportingRule;
  private final String name;

  public static enum RuleType {
    LAYOUT,
    COMPONENT,
    NONCOMPONENT;
  }

  /**
   * Set name and type.
   *
   * @param name The name of the rule entry.
   */
  private RuleEntry(String name, RuleType type) {
    // The name is lowercased here. The factory rejects null before this point.
    this.name = name.toLowerCase();
    this.type = type;
  }

  /**
   * Creates a new {@code RuleEntry} with the provided {@code name}.
   *
   * @param name The name of the rule entry to create.
   * @return Newly created rule entry.
   */
  public static RuleEntry ruleEntry(final String name, RuleType type) {
    Preconditions.checkNotNull(name, "The name must not be null.");
    return new RuleEntry(name,type);
  }

  /**
   * Creates a {@code RuleEntry} with the provided {@code name}. The new rule entry is marked with the
   * {@link #GENERIC_FRIENDLY_NAME_KEY} key -- its value being {@code true}.
   *
   * @param name The name of the system rule.
   * @return Newly created rule entry.
   */
  public static RuleEntry genericRuleEntry(final String name, RuleType type) {
    return ruleEntry(name, type).markUsesGenericFriendlyNames();
  }

  public Value<Dictionary> toDictionary() {
    // A generic entry always serializes to the shared "generic" flag, even after rule inputs are
    // added. Those inputs stay available through getRuleInputs.
    if (usesGenericFriendlyNames) {
      return getGenericFriendlyNamesEntry();
    } else {
      return builder.toValue();
    }
  }

  public RuleEntry addRuleInput(final RuleInputEntry ruleInputEntry) {
    Preconditions.checkNotNull(ruleInputEntry, "The rule input entry must not be null.");

    String ruleInputName = ruleInputEntry.getName();

    // Adding an input with an existing name replaces it in the map.
    ruleInputs.put(ruleInputName, ruleInputEntry);
    builder.put(ruleInputName, ruleInputEntry.toDictionary());
    return this;
  }

  public boolean hasRuleInput(final String name) {
    Preconditions.checkNotNull(name, "The rule input name must not be null.");
    return ruleInputs.containsKey(name.toLowerCase());
  }

  public RuleInputEntry getRuleInput(String name) {
    Preconditions.checkNotNull(name, "The input name must not be null.");
    // If no input has this name, IllegalArgumentException is thrown. Call hasRuleInput first when
    // absence is expected.
    Preconditions.checkArgument(hasRuleInput(name), "There is no rule input with the given name.");
    return ruleInputs.get(name.toLowerCase());
  }

  /**
   * Returns the live internal map, so callers' changes affect this entry.
   */
  public Map<String, RuleInputEntry> getRuleInputs() {
    return ruleInputs;
  }

  public String getName() {
    return name;
  }

  private RuleEntry markUsesGenericFriendlyNames() {
    this.usesGenericFriendlyNames = true;
    return this;
  }

  /**
   * Lazily built without locking. The content is the same on every build.
   */
  private static Value<Dictionary> getGenericFriendlyNamesEntry() {
    if (genericFriendlyNameEntry == null) {
      genericFriendlyNameEntry = FluentDictionary.create()
          .put(GENERIC_FRIENDLY_NAME_KEY, Type.BOOLEAN.valueOf(Type.BOOLEAN_TRUE)).toValue();
    }
    return genericFriendlyNameEntry;
  }

  public RuleEntry setSupportingRule(boolean isSupporting) {
    isSupportingRule = isSupporting;
    return this;
  }

  public boolean isSupportingRule() {
    return isSupportingRule;
  }

  public RuleType getType() {
    return type;
  }
}
