package com.torneno.exprdesigner.sysrulemetadata;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;

import javax.xml.namespace.QName;

/**
 * Rule input that is part of a {@link RuleEntry}.
 * It contains metadata around a specific rule input, such as parameter names or typeDisplayNames.
 *
 */
public final class RuleInputEntry {
  private static final String TYPE_DISPLAY_NAME_KEY = "typeDisplayName";
  private static final String PARAMETER_NAME_KEY = "parameterName";
  private static final String OVERRIDE_TYPE_KEY = "overrideType";

  private SuggestionCategory suggestionCategory;
  private DesignViewOverrideTypeName typeDisplayName;
  private DesignViewOverrideParameterName parameterName;
  private Type overrideType; //use this to override the type in validation logic for this rule input
  private String name;

  private RuleInputEntry() {
  }

  /**
   * Creates a {@code RuleInputEntry} with the provided {@code name}.
   *
   * @param name The name of the rule input.
   * @return Newly created rule input.
   */
  public static RuleInputEntry ruleInputEntry(final String name) {
    // The name is lowercased on creation, so RuleEntry lookups match regardless of case. A null
    // name throws NullPointerException.
    return new RuleInputEntry().setName(name);
  }

  /**
   * Creates a {@link Dictionary} representing the {@link RuleInputEntry} in the following structure:
   * <pre>
   * {
   *    typeDisplayName: string,
   *    parameterName: string,
   *    overrideType: number (type IDs are longs, but usually fit within an int),
   *    suggestion: boolean
   * }
   * </pre>
   *
   * @return {@link Dictionary} of this object.
   */
  public Value<Dictionary> toDictionary() {
    final FluentDictionary builder;

    if (null != suggestionCategory) {
      // The suggestion category's dictionary is the starting point. Keys written below replace any
      // of its keys with the same name.
      builder = FluentDictionary.fromExistingDictionary(suggestionCategory.toValue());
    } else {
      builder = FluentDictionary.create();
    }

    if (null != parameterName) {
      // The enum constant's name is written, not the localized text. For example, SAVE_VALUE_TO is
      // written as "SAVE_VALUE_TO". This is because the enum does not override toString.
      builder.put(PARAMETER_NAME_KEY, Type.STRING.valueOf(parameterName.toString()));
    }
    if (null != typeDisplayName) {
      // As with parameterName, the constant name is written, for example "LIST_OF_LINKS".
      builder.put(TYPE_DISPLAY_NAME_KEY, Type.STRING.valueOf(typeDisplayName.toString()));
    }

    if (null != overrideType) {
      final Long typeId = overrideType.getTypeId();
      // The type id is narrowed to int, so ids above the int range would not round-trip.
      builder.put(OVERRIDE_TYPE_KEY, Type.INTEGER.valueOf(typeId.intValue()));
    }

    return builder.toValue();

  }

  /**
   * Sets the {@link RuleInputEntry}'s suggestion category.
   *
   * @param suggestionCategory the {@link SuggestionCategory} for the rule input.
   */
  public RuleInputEntry setSuggestionCategory(final SuggestionCategory suggestionCategory) {
    this.suggestionCategory = suggestionCategory;
    return this;
  }

  /**
   * Checks to see if the {@link RuleInputEntry} has a suggestion category.
   *
   * @return true if the {@link RuleInputEntry} has a suggestion category.
   */
  public boolean hasSuggestions() {
    return (this.suggestionCategory != null);
  }

  /**
   * Gets the rule input's suggestion category.
   *
   * @return the rule input's suggestion category.
   */
  public SuggestionCategory getSuggestionCategory() {
    return suggestionCategory;
  }

  public RuleInputEntry setTypeDisplayName(final DesignViewOverrideTypeName typeName) {
    this.typeDisplayName = typeName;
    return this;
  }

  public DesignViewOverrideTypeName getTypeName() {
    return this.typeDisplayName;
  }

  public RuleInputEntry setParameterName(final DesignViewOverrideParameterName parameterName) {
    this.parameterName = parameterName;
    return this;
  }

  public DesignViewOverrideParameterName getParameterName() {
    return parameterName;
  }

  /**
   * Sets the override type for the rule input (by providing a QName of CDT class).
   *
   * @param overrideClass - a CDT class used to generate the QName for the override type.
   * @return the {@link RuleInputEntry}
   */
  public RuleInputEntry setOverrideType(Class<?> overrideClass) {
    // The namespace is fixed and the local part is the class's simple name. Only a class whose
    // simple name matches a registered type in that namespace resolves.
    final QName qname = new QName("http://www.appian.com/ae/types/2009", overrideClass.getSimpleName());

    return setOverrideType(qname);
  }

  public RuleInputEntry setOverrideType(final QName qname) {
    return setOverrideType(Type.getType(qname));
  }

  public RuleInputEntry setOverrideType(final Type type) {
    this.overrideType = type;

    return this;
  }

  public Type getOverrideType() {
    return overrideType;
  }

  public boolean hasOverrideType() {
    return overrideType != null;
  }

  public String getName() {
    return this.name;
  }

  private RuleInputEntry setName(final String name) {
    // Lowercasing here is what makes RuleEntry's case-insensitive lookups match.
    this.name = name.toLowerCase();
    return this;
  }
}
