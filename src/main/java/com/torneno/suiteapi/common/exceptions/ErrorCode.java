/*
 * Error codes, each holding an English message pattern that AppianRuntimeException formats with
 * MessageFormat, filling the placeholders from the arguments the error is raised with.
 */
package com.torneno.suiteapi.common.exceptions;

/**
 * The platform's error codes, each with its English message; {0}, {1}... are filled from the
 * arguments the error is raised with.
 */
public enum ErrorCode {
  ID_DESIGN_VIEW_NONEXISTENT_FUNCTION("The function {0} does not exist{1,choice,0#|1# (line {1})}."),
  ID_DESIGN_VIEW_NONEXISTENT_PARAM("The call to {0} on line {1} has parameters that are not in its signature: {2}."),
  ID_DESIGN_VIEW_NONEXISTENT_RULE("The rule {0} does not exist (line {1})."),
  ID_DESIGN_VIEW_INCORRECT_NUMBER_OF_PARAMETERS_FOR_FUNCTION("The function {0} on line {1} takes {2} parameters but was given {3}."),
  ID_DESIGN_VIEW_INCORRECT_NUMBER_OF_PARAMETERS_FOR_RULE("The rule {0} on line {1} takes {2} parameters but was given {3}."),
  ID_DESIGN_VIEW_UNEXPECTED_ERROR("An unexpected error occurred in the design view."),
  EXPR_DESIGNER_INSUFFICIENT_PRIVILEGES_RULE("You do not have the privileges to save this rule."),
  EXPR_DESIGNER_INSUFFICIENT_PRIVILEGES_FOLDER("You do not have the privileges to save into this folder."),
  EXPR_DESIGNER_EXPIRED_CONTENT("The rule was changed by someone else since it was opened."),
  EXPR_DESIGNER_RULENAME_NOT_UNIQUE("A rule named {0} already exists."),
  EXPR_DESIGNER_NON_UNIQUE_RULE_ID("The rule id is not unique."),
  KM_INVALID_CONTENT("The content does not exist."),
  KM_INVALID_VERSION("The content version does not exist."),
  AUTHZ_INSUFFICIENT_PRIVILEGES("You do not have the privileges for this action."),
  MOVE_CONTENT_ACTION_ILLEGAL_RECURSION("Content cannot be moved into itself.");

  /**
   * Every pattern passes through MessageFormat, so a literal single quote must be written as two
   * quotes or it opens a quoted span.
   */
  private final String message;

  ErrorCode(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
