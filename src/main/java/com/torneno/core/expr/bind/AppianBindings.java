package com.torneno.core.expr.bind;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;

/**
 * The values of named variables, by id, that an expression is evaluated with.
 */
public class AppianBindings extends LinkedHashMap<Id, Value<?>> {
}
