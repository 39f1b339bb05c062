/*
 * Accumulates children, either positionally or under a key, then produces the parse model.
 */
package com.torneno.exprdesigner;

public interface ParseModelBuilder<T extends ParseModel> {
  ParseModelBuilder<T> addChild(T child);

  ParseModelBuilder<T> addChild(String key, T child);

  T build();
}
