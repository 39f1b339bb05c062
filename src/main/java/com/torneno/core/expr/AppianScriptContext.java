package com.torneno.core.expr;

/**
 * The state shared by the evaluations of one session. It holds a counter that hands out
 * increasing numbers, starting at 1, for example to give designer nodes unique ids.
 */
public class AppianScriptContext {
  private int counter = 1;

  AppianScriptContext() {
  }

  /** Returns the current counter value and increments the counter. */
  public int getCounterAndIncrement() {
    return counter++;
  }
}
