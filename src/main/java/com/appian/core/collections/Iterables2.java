package com.appian.core.collections;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

/**
 * Helpers on Iterables beyond Guava's.
 */
public final class Iterables2 {
  private Iterables2() {
  }

  /**
   * A lazy view applying the function to each element.
   */
  public static <F, T> Iterable<T> select(Iterable<F> from, Function<? super F, ? extends T> function) {
    return Iterables.transform(from, function);
  }
}
