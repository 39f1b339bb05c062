/*
 * Holds the local variables found by one search and serves four ordered views. Every variable goes
 * into the all-domain list, those in the local domain also go into the local list, and those
 * defined in a load function also go into the matching save-into lists. A set rejects a variable
 * equal to one already added, so the first definition added wins in every view. The getters return
 * new list copies, so callers cannot change the stored lists.
 */
package com.torneno.exprdesigner.localvariablesfinder;

import com.torneno.core.expr.Domain;
import com.torneno.exprdesigner.data.VariableExpression;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Stores all the local variables, and then provides different views.
 *
 */
class LocalVariablesManager {
  /**
   * Deduplicates across all four lists using VariableExpression equality.
   */
  private Set<VariableExpression> uniqueAllDomainVariables = Sets.newHashSet();
  private LinkedList<VariableExpression> orderedLocalDomainVariables = Lists.newLinkedList();
  private LinkedList<VariableExpression> orderedLocalDomainSaveIntoVariables = Lists.newLinkedList();
  private LinkedList<VariableExpression> orderedAllDomainVariables = Lists.newLinkedList();
  private LinkedList<VariableExpression> orderedAllDomainSaveIntoVariables = Lists.newLinkedList();
  
  /**
   * A variable already added is ignored completely, even if the repeat comes from a load function
   * and the first did not.
   */
  void addFirst(VariableExpression variable, boolean inLoadFunction) {
    if (!uniqueAllDomainVariables.contains(variable)) {
      boolean isLocalVariable = isInLocalDomain(variable);
      if (inLoadFunction) {
        // Only load definitions count as save-into targets, so a with definition never appears in
        // the save-into views.
        orderedAllDomainSaveIntoVariables.addFirst(variable);
        if (isLocalVariable) {
          orderedLocalDomainSaveIntoVariables.addFirst(variable);
        }
      }
      orderedAllDomainVariables.addFirst(variable);
      if (isLocalVariable) {
        orderedLocalDomainVariables.addFirst(variable);
      }
      uniqueAllDomainVariables.add(variable);
    }
  }

  List<VariableExpression> getLocalDomainVariables() {
    return Lists.newCopyOnWriteArrayList(orderedLocalDomainVariables);
  }
  
  List<VariableExpression> getLocalDomainSaveIntoVariables() {
    return Lists.newCopyOnWriteArrayList(orderedLocalDomainSaveIntoVariables);
  }
  
  List<VariableExpression> getAllDomainVariables() {
    return Lists.newCopyOnWriteArrayList(orderedAllDomainVariables);
  }
  
  List<VariableExpression> getAllDomainSaveIntoVariables() {
    return Lists.newCopyOnWriteArrayList(orderedAllDomainSaveIntoVariables);
  }

  /**
   * Must run before each new search, or variables from the previous path would remain and block
   * re-adding equal ones.
   */
  void clear() {
    uniqueAllDomainVariables.clear();
    orderedLocalDomainVariables.clear();
    orderedLocalDomainSaveIntoVariables.clear();
    orderedAllDomainVariables.clear();
    orderedAllDomainSaveIntoVariables.clear();
  }

  private boolean isInLocalDomain(VariableExpression variable) {
    return variable.getDomain() == Domain.LOCAL;
  }

}
