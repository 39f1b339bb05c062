/*
 * Signals a reference to a rule that does not exist, passing the node's name and line number from
 * the reader under the nonexistent-rule error code.
 */
package com.torneno.exprdesigner.exception;

import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.process.expression.ExpressionRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InvalidRuleException extends ExpressionRuntimeException {
    public InvalidRuleException(TreeNodeReader treeNodeReader) {
        super(ErrorCode.ID_DESIGN_VIEW_NONEXISTENT_RULE, treeNodeReader.getNodeName(), treeNodeReader.getLineNumber());
    }
}
