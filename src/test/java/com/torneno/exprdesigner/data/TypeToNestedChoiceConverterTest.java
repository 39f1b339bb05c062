/*
 * Checks that TypeToNestedChoiceConverter turns a record type into a tree of NestedChoice picker
 * entries for a variable, filtered by a VariablePickerTypeFilter. It also checks that the tree is
 * cached in NestedChoiceCache, keyed by type id and accepted types, and relabelled for another
 * variable name. Further cases cover a self-referencing type and a type with no field the filter
 * accepts. The first test clears the shared cache at its start and end.
 */
package com.torneno.exprdesigner.data;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.ParseModelTokens;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class TypeToNestedChoiceConverterTest {
  /**
   * The type service from the administrator context, shared by every converter here.
   */
  private static final ExtendedDataTypeProvider PROVIDER =
      ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext());
  /**
   * Customer has the text field name and an Address field, and Address holds only the text field
   * city, so the tree is two levels deep.
   */
  private static final Type<Record> ADDRESS = Type.defineRecordType("Address", "city", Type.STRING);
  private static final Long CUSTOMER =
      Type.defineRecordType("Customer", "name", Type.STRING, "address", ADDRESS).getTypeId();

  /** The ids of the choices and of their descendants, depth first. */
  private static String ids(List<NestedChoice> choices) {
    // Each choice's value is a record. Its "id" field is written first, followed by the ids of its
    // descendants, all separated by spaces, so a whole tree flattens to one line.
    return choices.stream().map(c -> ((Record) c.value()).get("id")
        + (c.getNestedChoices().isEmpty() ? "" : " " + ids(c.getNestedChoices()))).collect(Collectors.joining(" "));
  }

  @Test
  void pickerTreeOfRecordTypeIsBuiltCachedAndRelabelled() {
    NestedChoiceCache.getCache().clear();
    VariablePickerTypeFilter textFilter = VariablePickerTypeFilter.create(AppianTypeLong.STRING);
    TypeToNestedChoiceConverter converter = new TypeToNestedChoiceConverter(PROVIDER, textFilter);

    // With true, the result is one root choice for the variable itself; with false, used below, it
    // holds only the children, with relative paths.
    NestedChoice root = converter.variableToNestedChoice(CUSTOMER, "pv!customer", true).get().toList().get(0);
    assertEquals("pv!customer", root.getLabel());
    // The root is a Customer, which the text filter does not accept, so it is not selectable.
    assertFalse(root.isSelectable());
    // address is not text, but is kept as the way to its text field city.
    assertEquals("pv!customer.name pv!customer.address pv!customer.address.city", ids(root.getNestedChoices()));
    assertFalse(root.getNestedChoices().get(1).isSelectable());
    assertNotNull(NestedChoiceCache.getCache().get(CUSTOMER, textFilter.acceptedTypes()));

    // The cached tree gets the new variable's label and ids, or only the children's own paths.
    NestedChoice other = converter.variableToNestedChoice(CUSTOMER, "pv!my customer", true).get().toList().get(0);
    assertEquals("pv!my customer", other.getLabel());
    assertEquals("'pv!my customer'.name 'pv!my customer'.address 'pv!my customer'.address.city",
        ids(other.getNestedChoices()));
    NestedChoiceCollection children = converter.variableToNestedChoice(CUSTOMER, "pv!x", false).get();
    assertEquals("name address address.city", ids(children.toList()));
    // The collection converts to a typed value of type list of NestedChoice.
    assertEquals(Type.getType(NestedChoice.QNAME).listOf(), children.toValue().getType());

    // Clearing the cache leaves nothing for this type in the shared cache afterwards.
    NestedChoiceCache.getCache().clear();
    assertNull(NestedChoiceCache.getCache().get(CUSTOMER, textFilter.acceptedTypes()));
  }

  @Test
  void recursiveTypeStopsAndNothingSelectableGivesEmpty() {
    Long nestedChoiceType = Type.getType(NestedChoice.QNAME).getTypeId();
    TypeToNestedChoiceConverter variant =
        new TypeToNestedChoiceConverter(PROVIDER, VariablePickerTypeFilter.create(AppianTypeLong.VARIANT));
    NestedChoice root = variant.variableToNestedChoice(nestedChoiceType, "pv!nc", true).get().toList().get(0);
    // The fourth child stands for the type's own nestedChoices field and has no children, so the
    // recursion stops there.
    NestedChoice nested = root.getNestedChoices().get(3);
    assertEquals("nestedChoices", nested.getLabel());
    assertTrue(nested.getNestedChoices().isEmpty());

    TypeToNestedChoiceConverter date =
        new TypeToNestedChoiceConverter(PROVIDER, VariablePickerTypeFilter.create(AppianTypeLong.DATE));
    Long tokensType = Type.getType(ParseModelTokens.QNAME).getTypeId();
    // No field of the tokens type passes a date filter, so an empty Optional comes back instead of
    // a tree.
    assertEquals(Optional.empty(), date.variableToNestedChoice(tokensType, "pv!t", true));
  }
}
