package com.torneno.core.expr;

/**
 * The position of an evaluation within the evaluation of an expression. An evaluation started
 * from outside begins with a fresh, empty path.
 */
public class EvalPath {

  private EvalPath() {
  }

  public static EvalPath init() {
    return new EvalPath();
  }
}
