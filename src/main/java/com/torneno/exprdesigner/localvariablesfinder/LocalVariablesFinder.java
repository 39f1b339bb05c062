/*
 * Collects the load and with definitions visible at a node by walking from that node's parent up
 * to the root. The navigator holds a movable position in the tree, and the manager accumulates the
 * definitions and serves the four views. The path of the last search is cached, so repeated calls
 * with an equal path, through any of the getters, reuse the previous result without walking again.
 */
package com.torneno.exprdesigner.localvariablesfinder;

import com.appian.core.base.Assume;
import com.torneno.exceptions.KeyNotFoundException;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNavigator;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import com.torneno.exprdesigner.data.VariableExpression;

import java.util.Arrays;
import java.util.List;

/**
 * Finds local variable definitions (load and with functions) in an expression.
 */
public class LocalVariablesFinder {

  private static final String LOCAL_VARIABLES_ONLY_IN_WITH_OR_LOAD =
      "Local variables can only be declared in a load or with function.";
  
  /**
   * The navigator's position is shared state. Every search moves it back to the root before
   * descending.
   */
  private ParseModelNavigator navigator;
  private LocalVariablesManager localVariablesManager;
  /**
   * Null until the first search succeeds, so the first call always searches. Even an empty varargs
   * array is not equal to null.
   */
  private Object[] path;

  public LocalVariablesFinder(ParseModel root) {
    navigator = new ParseModelNavigator<>(root); 
    localVariablesManager = new LocalVariablesManager();
  }
  
  /**
   * All four getters go through the same cache. Asking for another view at the same path does not
   * search again.
   */
  public List<VariableExpression> getLocalDomainVariables(Object... path)
      throws KeyNotFoundException {
    reloadVariablesIfNecessary(path);
    return localVariablesManager.getLocalDomainVariables(); 
  }
  
  public List<VariableExpression> getLocalDomainSaveIntoVariables(Object... path)
      throws KeyNotFoundException {
    reloadVariablesIfNecessary(path);
    return localVariablesManager.getLocalDomainSaveIntoVariables(); 
  }
  
  public List<VariableExpression> getAllDomainVariables(Object... path)
      throws KeyNotFoundException {
    reloadVariablesIfNecessary(path);
    return localVariablesManager.getAllDomainVariables(); 
  }
  
  public List<VariableExpression> getAllDomainSaveIntoVariables(Object... path)
      throws KeyNotFoundException {
    reloadVariablesIfNecessary(path);
    return localVariablesManager.getAllDomainSaveIntoVariables(); 
  }

  /**
   * The cached path is updated only after the search finishes. If navigation throws
   * KeyNotFoundException, the old path remains, and the next call with this path tries again.
   */
  private void reloadVariablesIfNecessary(Object... path) throws KeyNotFoundException {
    if (!Arrays.equals(this.path, path)) {
      findLocalVariables(path);
      this.path = path;
    }
  }

  /**
   * The navigator moves up before it checks each node, so the node at the path itself is never
   * scanned, even if it is a load or with. An empty path leaves the navigator at the root, the
   * loop never runs, and every view is empty. Inner scopes are scanned first, so when a name is
   * defined twice, the innermost definition is the one kept.
   */
  private void findLocalVariables(Object... path) throws KeyNotFoundException {
    navigator.navigateToRoot();
    navigator.navigateDown(path);
    localVariablesManager.clear();
    while (!navigator.isAtRoot()) {
      navigator.navigateUp(1);
      ParseModel currentModel = navigator.getCurrent();
      if (isLoadOrWithFunction(currentModel)) {
        findLocalVariables(currentModel);
      }
    }
  }

  private void findLocalVariables(ParseModel parseModel) {
    Assume.that(isLoadOrWithFunction(parseModel), LOCAL_VARIABLES_ONLY_IN_WITH_OR_LOAD);
    boolean isLoadFunction = isLoadFunction(parseModel);
    List<ParseModel> children = parseModel.getChildren();
    
    // The last child is the body expression; only the children before it define variables.
    for (int i = children.size() - 2; i >= 0; i--) {
      String childExpression = children.get(i).getValue();
      // Each definition's value text is parsed on its own, and definitions that do not parse as
      // valid variables are skipped.
      VariableExpression childVariable = VariableExpression.createVariableDefinition(childExpression);
      if (childVariable.isValidVariable()) {
        localVariablesManager.addFirst(childVariable, isLoadFunction);
      }
    }
  }
  
  private boolean isLoadOrWithFunction(ParseModel parseModel) {
    return isLoadFunction(parseModel) || isWithFunction(parseModel);
  }

  private boolean isLoadFunction(ParseModel parseModel) {
    return isFunctionWithGivenName(parseModel, "load");
  }

  private boolean isWithFunction(ParseModel parseModel) {
    return isFunctionWithGivenName(parseModel, "with");
  }

  /**
   * A name match counts only for function nodes, and it ignores case, so LOAD and load both match.
   */
  private boolean isFunctionWithGivenName(ParseModel parseModel, String givenName) {
    if (!isFunction(parseModel)) {
      return false;
    }
    String functionName = parseModel.getName();
    return givenName.equalsIgnoreCase(functionName);
  
  }

  private boolean isFunction(ParseModel parseModel) {
    // Function status is taken from the subtypes.
    return parseModel.getSubtypes().contains(ParseModelNodeSubtype.FUNCTION);
  }
  
}
