package com.torneno.type.cdt;

import com.torneno.core.API;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;
import com.torneno.core.util.FluentValueList;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * One choice of a tree of choices (the variable picker): an id, a label, whether it can be
 * selected, and its child choices. As a value it is a record of the NestedChoice type with the
 * fields id and label (variants), selectable (boolean) and nestedChoices (a list of NestedChoice).
 */
public class NestedChoice {
  public static final QName QNAME = new QName(Type.TYPES_NAMESPACE, NestedChoice.class.getSimpleName());

  private Value<?> id = Type.VARIANT.nullValue();
  private Value<?> label = Type.VARIANT.nullValue();
  private boolean selectable;
  private List<NestedChoice> nestedChoices = new ArrayList<>();

  /**
   * An empty choice. The data type provider is not needed: the types come from the type registry.
   */
  public NestedChoice(ExtendedDataTypeProvider datatypeProvider) {
  }

  /**
   * The tree of choices that a NestedChoice record value (as toTypedValue() gives it) holds.
   */
  public NestedChoice(TypedValue typedValue, ExtendedDataTypeProvider datatypeProvider) {
    Record record = (Record) typedValue.getValue();
    id = record.getValue("id");
    label = record.getValue("label");
    selectable = Type.BOOLEAN_TRUE.equals(record.get("selectable"));
    for (Record child : (Record[]) record.get("nestedChoices")) {
      nestedChoices.add(new NestedChoice(new TypedValue(typedValue.getInstanceType(), child), datatypeProvider));
    }
  }

  /** A NestedChoice record value of the whole tree. */
  public TypedValue toTypedValue() {
    return new TypedValue(getType().getTypeId(), value());
  }

  /** The record of the whole tree. */
  @SuppressWarnings("unchecked")
  public Object value() {
    FluentValueList children = FluentValueList.create();
    for (NestedChoice child : nestedChoices) {
      children.add(getType().valueOf(child.value()));
    }
    return FluentRecord.create(getType())
        .put("id", id)
        .put("label", label)
        .put("selectable", Type.BOOLEAN.valueOf(selectable ? Type.BOOLEAN_TRUE : Type.BOOLEAN_FALSE))
        .put("nestedChoices", children.toValue(getType().getTypeId()))
        .toValue()
        .getValue();
  }

  @SuppressWarnings("rawtypes")
  private static Type getType() {
    return Type.getType(QNAME);
  }

  /** The child choices; the list itself, so changes to it change this choice. */
  public List<NestedChoice> getNestedChoices() {
    return nestedChoices;
  }

  public void setNestedChoices(List<NestedChoice> nestedChoices) {
    this.nestedChoices = nestedChoices;
  }

  /** The payload of the label. */
  public Object getLabel() {
    return label.getValue();
  }

  public void setLabel(TypedValue label) {
    this.label = toVariant(label);
  }

  public void setId(TypedValue id) {
    this.id = toVariant(id);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Value<?> toVariant(TypedValue typedValue) {
    return ((Type) Type.VARIANT).valueOf(API.typedValueToValue(typedValue));
  }

  public boolean isSelectable() {
    return selectable;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NestedChoice)) {
      return false;
    }
    NestedChoice other = (NestedChoice) o;
    return id.equals(other.id) && label.equals(other.label) && selectable == other.selectable
        && Objects.equals(nestedChoices, other.nestedChoices);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, label, selectable, nestedChoices);
  }

  @Override
  public String toString() {
    return "NestedChoice[id=" + id + ", label=" + label + ", selectable=" + selectable + ", nestedChoices="
        + nestedChoices + "]";
  }
}
