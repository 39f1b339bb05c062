/*
 * Wraps any throwable in an expression runtime exception, keeping it as the cause.
 */
package com.torneno.exprdesigner.exception;

import com.torneno.process.expression.ExpressionRuntimeException;

public class ParseModelDetailsVisitorException extends ExpressionRuntimeException {
    public ParseModelDetailsVisitorException(Throwable cause) {
        super(cause);
    }
}
