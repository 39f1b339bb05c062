/*
 * Stamps an "id" entry onto a parse model node's details, taking the value from a counter held in
 * the script context so successive nodes get successive ids.
 */
package com.torneno.exprdesigner;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.fn.designer.IncrementCounter;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;

public class IdGeneratingParseModelVisitor implements ParseModelDetailsVisitor {

  private final AppianScriptContext context;

  public IdGeneratingParseModelVisitor(final AppianScriptContext context) {
    this.context = context;
  }

  @Override
  public Value<Dictionary> visit(final Value<Dictionary> nodeDetails) {
    FluentDictionary newDetails =
        Value.isNull(nodeDetails)
            ? FluentDictionary.create()
            : FluentDictionary.fromExistingDictionary(nodeDetails);

    // Each visit reads and then advances the context's counter; null details start from an empty
    // dictionary rather than failing.
    newDetails.put("id", IncrementCounter.getCounterValueAndIncrement(context));

    return newDetails.toValue();
  }
}
