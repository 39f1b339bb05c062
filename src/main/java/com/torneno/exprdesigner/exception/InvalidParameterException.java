/*
 * Builds the error for a design-view node that names parameters which do not exist. The node's
 * name and line number come from the reader, and the unknown parameter names are joined into one
 * message argument.
 */
package com.torneno.exprdesigner.exception;

import com.torneno.exprdesigner.TreeNodeReader;
import com.torneno.process.expression.ExpressionRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InvalidParameterException extends ExpressionRuntimeException {
    public InvalidParameterException(TreeNodeReader treeNodeReader, String[] invalidParameters) {
        super(ErrorCode.ID_DESIGN_VIEW_NONEXISTENT_PARAM, treeNodeReader.getNodeName(), treeNodeReader.getLineNumber(), getParamNamesMessage(invalidParameters));
    }

    private static StringBuilder getParamNamesMessage(String[] invalidParamNames){
        StringBuilder paramNamesMessage = new StringBuilder();
        // Each name is quoted and only names before the last get a trailing separator, so
        // {"a","b"} gives 'a', 'b', and an empty array gives an empty builder.
        for(int i = 0; i < invalidParamNames.length; ++i){
            paramNamesMessage.append("'" + invalidParamNames[i] + "'");
            if(i < invalidParamNames.length - 1){
                paramNamesMessage.append(", ");
            }
        }
        return paramNamesMessage;
    }

}
