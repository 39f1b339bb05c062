package com.torneno.exprdesigner.data;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.ParseModelTokens;
import com.torneno.type.cdt.value.autogen.ParseModel;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class TypeToNestedChoiceConverterTest {
  private static final ExtendedDataTypeProvider PROVIDER =
      ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext());
  private static final Long PARSE_MODEL = Type.getType(ParseModel.QNAME).getTypeId();

  private static String ids(List<NestedChoice> choices) {
    return choices.stream().map(c -> String.valueOf(((Record) c.value()).get("id")))
        .collect(Collectors.joining(" "));
  }

  @Test
  void pickerTreeOfRecordTypeIsBuiltCachedAndRelabelled() {
    NestedChoiceCache.getCache().clear();
    VariablePickerTypeFilter textFilter = VariablePickerTypeFilter.create(AppianTypeLong.STRING);
    TypeToNestedChoiceConverter converter = new TypeToNestedChoiceConverter(PROVIDER, textFilter);

    NestedChoice root = converter.variableToNestedChoice(PARSE_MODEL, "pv!model", true).get().toList()
        .get(0);
    assertEquals("pv!model", root.getLabel());
    assertFalse(root.isSelectable());
    // Only the text (and variant) fields outside lists are kept.
    assertEquals("pv!model.name pv!model.subtype pv!model.elementName pv!model.value pv!model.path pv!model.domain"
        + " pv!model.children pv!model.details", ids(root.getNestedChoices()));
    assertNotNull(NestedChoiceCache.getCache().get(PARSE_MODEL, textFilter.acceptedTypes()));

    // The cached tree gets the new variable's label and ids, or only the children's own paths.
    NestedChoice other = converter.variableToNestedChoice(PARSE_MODEL, "pv!my model", true).get().toList()
        .get(0);
    assertEquals("pv!my model", other.getLabel());
    assertTrue(ids(other.getNestedChoices()).startsWith("'pv!my model'.name 'pv!my model'.subtype"));
    NestedChoiceCollection children = converter.variableToNestedChoice(PARSE_MODEL, "pv!x", false).get();
    assertTrue(ids(children.toList()).startsWith("name subtype elementName"));
    assertEquals(Type.getType(NestedChoice.QNAME).listOf(), children.toValue().getType());

    NestedChoiceCache.getCache().clear();
    assertNull(NestedChoiceCache.getCache().get(PARSE_MODEL, textFilter.acceptedTypes()));
  }

  @Test
  void recursiveTypeStopsAndNothingSelectableGivesEmpty() {
    Long nestedChoiceType = Type.getType(NestedChoice.QNAME).getTypeId();
    TypeToNestedChoiceConverter variant =
        new TypeToNestedChoiceConverter(PROVIDER, VariablePickerTypeFilter.create(AppianTypeLong.VARIANT));
    NestedChoice root = variant.variableToNestedChoice(nestedChoiceType, "pv!nc", true).get().toList().get(0);
    NestedChoice nested = root.getNestedChoices().get(3);
    assertEquals("nestedChoices", nested.getLabel());
    assertTrue(nested.getNestedChoices().isEmpty());

    TypeToNestedChoiceConverter date =
        new TypeToNestedChoiceConverter(PROVIDER, VariablePickerTypeFilter.create(AppianTypeLong.DATE));
    Long tokensType = Type.getType(ParseModelTokens.QNAME).getTypeId();
    assertEquals(Optional.empty(), date.variableToNestedChoice(tokensType, "pv!t", true));
  }
}
