package com.torneno.core.expr.tree;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.info.Null;
import com.torneno.core.expr.fn.logical.False;
import com.torneno.core.expr.fn.logical.True;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The functions that can be evaluated, by id (names ignore case).
 */
public final class FunctionRepository {
  private static final Map<Id, Evaluable> FUNCTIONS = new LinkedHashMap<>();

  static {
    FUNCTIONS.put(new Id(Domain.FN, "null"), new Null());
    FUNCTIONS.put(new Id(Domain.FN, "true"), new True());
    FUNCTIONS.put(new Id(Domain.FN, "false"), new False());
  }

  private FunctionRepository() {
  }

  /** The function with that id, or null. */
  public static Evaluable getFunction(Id id) {
    return FUNCTIONS.get(id);
  }

  /** The function of that name in the fn domain, or null. */
  public static Evaluable getFunction(String name) {
    return getFunction(new Id(Domain.FN, name));
  }

  /** The names of all registered functions. */
  public static String[] getFunctionNames() {
    String[] names = new String[FUNCTIONS.size()];
    int i = 0;
    for (Id id : FUNCTIONS.keySet()) {
      names[i++] = id.getKey();
    }
    return names;
  }
}
