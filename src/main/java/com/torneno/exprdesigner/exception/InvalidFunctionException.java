package com.torneno.exprdesigner.exception;

import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.process.expression.ExpressionRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

/**
 * Raised when the design view meets a function that does not exist. Both constructors use the same
 * error code.
 */
public class InvalidFunctionException extends ExpressionRuntimeException {
    public InvalidFunctionException(String functionName) {
        // Line 0 stands for no line: the message then names none.
        super(ErrorCode.ID_DESIGN_VIEW_NONEXISTENT_FUNCTION, functionName, 0);
    }

    public InvalidFunctionException(TreeNodeReader treeNodeReader) {
        // Unlike the name constructor, this one also passes the node's line number as a
        // message argument.
        super(ErrorCode.ID_DESIGN_VIEW_NONEXISTENT_FUNCTION, treeNodeReader.getNodeName(), treeNodeReader.getLineNumber());
    }
}
