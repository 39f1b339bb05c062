/*
 * Reports a function call with more arguments than its signature allows, pairing the
 * function-specific error code with the node details gathered by the shared parent constructor.
 */
package com.torneno.exprdesigner.exception;

import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class TooManyFunctionParametersException extends TooManyParametersException {
    public TooManyFunctionParametersException(TreeNodeReader treeNodeReader, int signatureParameterCount) {
        super(ErrorCode.ID_DESIGN_VIEW_INCORRECT_NUMBER_OF_PARAMETERS_FOR_FUNCTION, treeNodeReader, signatureParameterCount);
    }
}
