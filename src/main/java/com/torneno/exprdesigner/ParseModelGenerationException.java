/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.torneno.exprdesigner;

public class ParseModelGenerationException extends RuntimeException {

    private static final long serialVersionUID = 2514329747483066286L;

    public ParseModelGenerationException(String message) {
        super(message);
    }
}
