/*
 * Reports a rule call with more arguments than its signature allows, using the rule-specific error
 * code and the node details gathered by the shared parent.
 */
package com.torneno.exprdesigner.exception;

import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class TooManyRuleParametersException extends TooManyParametersException {
    public TooManyRuleParametersException(TreeNodeReader treeNodeReader, int signatureParameterCount) {
        super(ErrorCode.ID_DESIGN_VIEW_INCORRECT_NUMBER_OF_PARAMETERS_FOR_RULE, treeNodeReader, signatureParameterCount);
    }
}
