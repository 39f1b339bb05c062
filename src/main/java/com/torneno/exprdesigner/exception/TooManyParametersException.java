/*
 * Shared base for too-many-parameters errors. Subclasses supply only the error code.
 */
package com.torneno.exprdesigner.exception;

import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.process.expression.ExpressionRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public abstract class TooManyParametersException extends ExpressionRuntimeException {
    public TooManyParametersException(ErrorCode errorCode, TreeNodeReader treeNodeReader, int signatureParameterCount) {
        // Message arguments are the node's name, its line number, the signature's parameter count
        // and the node's child count, which is the number of arguments actually given.
        super(errorCode, treeNodeReader.getNodeName(), treeNodeReader.getLineNumber(), signatureParameterCount, treeNodeReader.getTreeChildCount());
    }
}
