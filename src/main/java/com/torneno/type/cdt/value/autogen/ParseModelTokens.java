package com.torneno.type.cdt.value.autogen;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A view of a ParseModelTokens record: one token list of a parse model node.
 */
public class ParseModelTokens {
  private final Record record;

  public ParseModelTokens(Value<Record> recordValue) {
    this.record = recordValue.getValue();
  }

  /** The tokens in order; empty when the field is null. */
  public List<String> getTokens() {
    String[] tokens = (String[]) record.get("tokens");
    return tokens == null ? Collections.emptyList() : Arrays.asList(tokens);
  }
}
