package com.torneno.type.cdt.value.autogen;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A view of a ParseModel record, the stored form of one parse model node and its subtree. The
 * getters decode the record's fields; enum fields holding null or "" give null.
 */
public class ParseModel {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, ParseModel.class.getSimpleName());

  private final Value<Record> recordValue;
  private final Record record;

  public ParseModel(Value<Record> recordValue) {
    this.recordValue = recordValue;
    this.record = recordValue.getValue();
  }

  public ParseModelNodeType getType() {
    return ParseModelNodeType.fromValue((String) record.get("type"));
  }

  /** The subtypes, each a variant wrapping a subtype name or a type id. */
  public List<Object> getSubtype() {
    List<Object> subtypes = new ArrayList<>();
    for (Object subtype : (Object[]) record.get("subtype")) {
      subtypes.add(subtype);
    }
    return subtypes;
  }

  public String getName() {
    return (String) record.get("name");
  }

  public String getValue() {
    return (String) record.get("value");
  }

  public String getDomain() {
    return (String) record.get("domain");
  }

  public ParseModelElementType getElementType() {
    String elementType = (String) record.get("elementType");
    return Strings.isNullOrEmpty(elementType) ? null : ParseModelElementType.fromValue(elementType);
  }

  /** The element name (a String), the index (an Integer) or null. */
  public Object getElementName() {
    return record.get("elementName");
  }

  /** The path keys (String or Integer), unwrapped from their variants. */
  public List<Object> getPath() {
    List<Object> path = new ArrayList<>();
    for (Value<?> key : (Value<?>[]) record.get("path")) {
      path.add(key.getValue());
    }
    return path;
  }

  public boolean isIsGenerated() {
    return Type.BOOLEAN_TRUE.equals(record.get("isGenerated"));
  }

  public boolean isIsUnlimitedParam() {
    return Type.BOOLEAN_TRUE.equals(record.get("isUnlimitedParam"));
  }

  /** The details: a variant, null-valued when the node has none. */
  public Value<?> getDetails() {
    return record.getValue("details");
  }

  /** The children: a variant of a dictionary or of a list of ParseModel. */
  public Value<?> getChildren() {
    return record.getValue("children");
  }

  public ParseModelUnlimitedParameterPosition getUnlimited() {
    String unlimited = (String) record.get("unlimited");
    return Strings.isNullOrEmpty(unlimited) ? null : ParseModelUnlimitedParameterPosition.fromValue(unlimited);
  }

  @SuppressWarnings("unchecked")
  public List<ParseModelTokens> getTokens() {
    List<ParseModelTokens> tokens = new ArrayList<>();
    for (Record tokenList : (Record[]) record.get("tokens")) {
      tokens.add(new ParseModelTokens(tokenList.getType().valueOf(tokenList)));
    }
    return tokens;
  }

  public Value<Record> toValue() {
    return recordValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ParseModel && record.equals(((ParseModel) o).record);
  }

  @Override
  public int hashCode() {
    return record.hashCode();
  }
}
