/*
 * Decides whether a given child position of a function call is a repeatable parameter. It asks the
 * documentation reader where the function's unlimited parameter sits and tests the index against
 * that position.
 */
package com.torneno.exprdesigner.util;

import com.torneno.core.expr.Domain;
import com.torneno.exprdesigner.ExpressionDocumentationReader;
import com.torneno.exprdesigner.UnlimitedParameterPosition;
import com.google.common.base.Preconditions;

public class UnlimitedParameterReader {

  private final ExpressionDocumentationReader docService;

  public UnlimitedParameterReader(ExpressionDocumentationReader docService) {
     this.docService = Preconditions.checkNotNull(docService, "Parameter docService should not be null.");
  }

  public boolean isUnlimitedParam(Domain domain, String functionName, int explicitChildCount, int signatureInputCount, int zeroBasedChildIndex) {
    UnlimitedParameterPosition unlimitedParameterPosition = getUnlimitedParameterPosition(domain, functionName);
    // Uses the larger of the signature and explicit counts. For example, with 3 signature inputs
    // and 5 explicit children, MIDDLE covers indices 1 to 3, FIRST covers 0 to 3, and LAST covers
    // index 2 and up. ALL matches any index, and any other position value returns false.
    int childCount = Math.max(signatureInputCount, explicitChildCount);
    switch(unlimitedParameterPosition) {
    case ALL:
      return true;
    case MIDDLE:
      return zeroBasedChildIndex >= 1 && zeroBasedChildIndex <= childCount - 2;
    case FIRST:
      return zeroBasedChildIndex >= 0 && zeroBasedChildIndex <= childCount - 2;
    case LAST:
      return zeroBasedChildIndex >= signatureInputCount - 1;
    default:
      return false;
    }
  }

  public UnlimitedParameterPosition getUnlimitedParameterPosition(Domain domain, final String ruleName) {
    return docService.getUnlimitedParameterPosition(domain, ruleName);
  }

}
