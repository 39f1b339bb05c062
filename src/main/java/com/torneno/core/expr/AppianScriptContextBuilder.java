/*
 * Hands out fresh script contexts, each with its own counter starting at 1, through
 * init().build().
 */
package com.torneno.core.expr;

/**
 * Builds script contexts.
 */
public class AppianScriptContextBuilder {

  private AppianScriptContextBuilder() {
  }

  public static AppianScriptContextBuilder init() {
    return new AppianScriptContextBuilder();
  }

  public AppianScriptContext build() {
    return new AppianScriptContext();
  }
}
