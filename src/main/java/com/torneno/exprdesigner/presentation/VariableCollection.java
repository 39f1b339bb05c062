package com.torneno.exprdesigner.presentation;

import com.appian.core.base.Assume;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.core.util.FluentValueList;
import com.torneno.exprdesigner.data.VariableId;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsNameFormatter;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Class to hold a collection of user-defined variables.
 */
public class VariableCollection {
  private static final char BANG = '!';
  private static final String SINGLE_QUOTE = "'";

  private static final String DOMAIN_VARIABLES_NOT_IN_LIST = "Domain variables should be in list but found: %s.";
  private static final String INVALID_VARIABLE_ENTRY_TYPE = "Invalid type found. Must be Dictionary or String but was: %s.";

  public static final String TYPE_KEY = "typeId";
  public static final String NAME_KEY = "name";

  /**
   * The domain for variables in this collection.
   */
  private final Domain domain;

  /**
   * The variables for this collection.
   */
  private final Map<String, VariableSignature> variableEntries;

  public VariableCollection(Domain domain) {
    this.domain = domain;
    // Insertion-ordered, so getVariables, getVariableNames and toDictionaryListValue list
    // variables in the order they were first added. Re-adding an existing key replaces the value
    // but keeps its original position.
    this.variableEntries = Maps.newLinkedHashMap();
  }

  /**
   * Takes a Value that is assumed to be a dictionary of variables and generates a series of Variable Collections.
   *
   * @param bindings value assumed to be a dictionary of variables, such as _ruleinput_variables
   * @return one collection per domain key of the dictionary, or an empty array if the value is null or not a dictionary
   */
  public static VariableCollection[] generateVariableCollections(Value<?> bindings) {
    Preconditions.checkNotNull(bindings, "Parameter variables should not be null.");

    // Unwrap to the runtime value before the null and type checks, so those checks see the
    // underlying dictionary.
    bindings = bindings.getRuntimeValue();

    // A null or non-dictionary input yields an empty array rather than an exception.
    if (bindings.isNull() || !bindings.getType().isDictionaryType()) {
      return new VariableCollection[]{};
    }

    @SuppressWarnings("unchecked") final Value<Dictionary> bindingsDictionary = (Value<Dictionary>) bindings;

    // Each top-level key is a domain name. The result has one collection per key, in key order.
    String[] domains = getKeys(bindingsDictionary);
    VariableCollection[] variableCollections = new VariableCollection[domains.length];

    for (int i = 0; i < variableCollections.length; i++) {
      variableCollections[i] = new VariableCollection(Domain.getDomain(domains[i]));

      // A null domain entry gives no variables. A non-null entry must be a list.
      Object[] domainVariables = getVariablesForDomain(bindingsDictionary, domains[i]);
      variableCollections[i].setDomainVariables(domainVariables);
    }

    return variableCollections;
  }

  /**
   * Helper method to iterate through the list of domain variables and set them in this collection.
   */
  private void setDomainVariables(Object[] domainVariables) {
    Assume.that(domainVariables != null, "The list of domain variables must not be null.");

    for (Object variableEntry : domainVariables) {
      // A list mixing dictionaries and names is a list of variant: each entry sits in a variant.
      variableEntry = variableEntry instanceof Variant ? ((Variant) variableEntry).getValue() : variableEntry;
      Assume.that(variableEntry != null, "Variable entries must not be null.");

      if (variableEntry instanceof Dictionary) {
        addVariable((Dictionary) variableEntry);
      } else if (variableEntry instanceof String) {
        // A bare string entry is a variable name with no type, so it is typed as variant.
        addVariable((String) variableEntry, Type.VARIANT);
      } else {
        // Any entry that is neither a Dictionary nor a String stops the whole load with
        // InvalidTypeException.
        throw new InvalidTypeException(String.format(INVALID_VARIABLE_ENTRY_TYPE, variableEntry.getClass()));
      }
    }
  }

  /**
   * Helper method to add the information held in a variable dictionary to this collection.
   */
  private void addVariable(Dictionary variableDictionary) {
    Value rawName = variableDictionary.getValue(NAME_KEY);
    Assume.that(!Value.isNull(rawName), "The name field of a variable entry must not be null.");
    // The name must be present. Its runtime value is stringified with String.valueOf.
    String name = String.valueOf(rawName.getRuntimeValue());

    Value typeValue = variableDictionary.getValue(TYPE_KEY);
    Type type = null;

    // A missing or null type id falls back to variant.
    if (Value.isNull(typeValue)) {
      type = Type.VARIANT;
    } else {
      final Value<Integer> runtimeValue = typeValue.getRuntimeValue();
      // The type id is read as a long and resolved through Type.getType.
      type = Type.getType(runtimeValue.longValue());
    }

    addVariable(name, type);
  }

  /**
   * Helper method that creates a variable with the given name and type and adds it to this collection.
   */
  private void addVariable(String name, Type type) {
    VariableSignature variable = new VariableSignature(getDomain(), ensureExpressionableName(name), type);
    addVariable(variable);
  }

  /**
   * Use to ensure that if the added variable is "holding" an external domain
   * variable, it maintains the correct name.
   */
  public boolean addVariable(VariableId variableToAdd) {
    Preconditions.checkNotNull(variableToAdd);

    // Only variables whose domain matches this collection's domain are added. Any other variable
    // is ignored, and false is returned.
    if (getDomain().isDomain(variableToAdd.getDomain())) {

      VariableSignature variable;

      // if already a VariableSignature, use it as-is
      if (variableToAdd instanceof VariableSignature) {
        variable = (VariableSignature) variableToAdd;
      } else {
        // otherwise, create an on-the-fly signature.
        variable = new VariableSignature(getDomain(), variableToAdd.getExpressionWithDomain(), Type.VARIANT);
      }

      addVariable(variable);
      return true;
    }
    return false;
  }

  /**
   * Helper method to add a VariableSignature to the collection.
   */
  private void addVariable(VariableSignature variable) {
    // Keys are lowercased, so every lookup is case-insensitive. A later variable whose name
    // differs only in case replaces the earlier one.
    variableEntries.put(variable.getName().toLowerCase(), variable);
  }

  /**
   * Ensure that the name provided including its domain can be used as an expression. If the
   * variable is to an external Domain, for example "mydomain!something", it must be altered
   * so that "mydomain" has non-alphanumeric characters.
   */
  private String ensureExpressionableName(String name) {
    // Any name containing '!' is quoted if it is not already, then rebuilt from three parts: a
    // single quote, this collection's domain name plus '!', and the quoted name without its
    // opening quote. Names without '!' are returned unchanged.
    if (name.indexOf(BANG) >= 0) {
      String quotedName = name.startsWith(SINGLE_QUOTE)
          ? name : VariableBindingsNameFormatter.formatExpressionableName(name, false);
      return SINGLE_QUOTE + getDomain().getDomainName() + BANG + quotedName.substring(1);
    }
    return name;
  }

  /**
   * Helper method to keep code clean. Get the variables for a given domain from the
   * rule input variables list.
   */
  private static Object[] getVariablesForDomain(Value<Dictionary> variables, String domain) {
    Dictionary variablesDictionary = variables.getValue();
    @SuppressWarnings("unchecked") Value<?> domainVariablesEntry = (Value<?>) variablesDictionary.get(domain);
    Value<?> domainVariablesValue = domainVariablesEntry.getRuntimeValue();

    // A null list of domain variables is treated as an empty list.
    if (domainVariablesValue.isNull()) {
      return new Object[]{};
    }

    Assume.that(domainVariablesValue.getType().isListType(), DOMAIN_VARIABLES_NOT_IN_LIST,
            domainVariablesValue.getType().getTypeName());
    Object[] variableObjects = (Object[]) domainVariablesValue.getValue();
    // A null array and an empty array both come back as a fresh empty array, so callers never
    // receive null.
    return (variableObjects == null || variableObjects.length == 0) ? new Object[]{} : variableObjects;
  }

  /**
   * Function to return fieldnames in an arbitrary dictionary.
   */
  private static String[] getKeys(Value<?> variables) {
    Dictionary value = (Dictionary) variables.getValue();
    return value.getFieldKeys();
  }

  /**
   * Getter for the domain of this collection.
   */
  public Domain getDomain() {
    return domain;
  }

  /**
   * Method to return a safe copy of the variables in this collection.
   */
  public List<VariableSignature> getVariables() {
    // The variables are copied into a new list. Changes to the returned list do not reach the map,
    // and later changes to the collection do not reach the list.
    return Lists.newCopyOnWriteArrayList(variableEntries.values());
  }

  /**
   * Returns the stored names, not the lowercased keys, in insertion order.
   */
  public List<String> getVariableNames() {
    List<String> values = Lists.newArrayList();

    for (VariableSignature variable : getVariables()) {
      values.add(variable.getName());
    }

    return values;
  }

  /**
   * This method checks whether a variable is in the collection. It matches the name case-insensitively,
   * but does not check the type.
   *
   * @param variableName
   * @return true if the variable exists in the collection else false
   */
  public boolean contains(String variableName) {
    Preconditions.checkNotNull(variableName);

    return variableEntries.containsKey(variableName.toLowerCase());
  }

  /**
   * Method to return the size of the collection.
   */
  public int size() {
    return variableEntries.size();
  }

  /**
   * Method to get the actual variable object in the collection.
   *
   * @param variableName
   * @return variable if one exists in the collection else null
   */
  public VariableSignature getVariable(String variableName) {
    Preconditions.checkNotNull(variableName);
    return variableEntries.get(variableName.toLowerCase());
  }

  /**
   * @param variableName
   * @return true if the variable was successfully removed else false
   */
  public boolean removeVariable(String variableName) {
    Preconditions.checkNotNull(variableName);

    // Removal is case-insensitive, the same as contains and getVariable.
    VariableSignature removed = variableEntries.remove(variableName.toLowerCase());
    return removed != null;
  }

  public Value<Dictionary> toBindingsDictionary() {
    // Produces a single-key dictionary keyed by the domain name. This is the same shape that
    // generateVariableCollections reads.
    return FluentDictionary.create().put(getDomain().getDomainName(), toDictionaryListValue()).toValue();
  }

  /**
   * Return a list value that would represent this collection nested inside a dictionary in a valid bindings dictionary.
   */
  public Value<?> toDictionaryListValue() {
    FluentValueList variableList = FluentValueList.create();
    for (VariableSignature variable : getVariables()) {
      // The stored name is the expressionable name. The type id is narrowed to int.
      variableList.add(FluentDictionary.create()
              .put(NAME_KEY, Type.STRING.valueOf(variable.getExpressionableName()))
              .put(TYPE_KEY, Type.INTEGER.valueOf(variable.getType().getTypeId().intValue()))
              .toValue());
    }
    return variableList.toValue();
  }
}
