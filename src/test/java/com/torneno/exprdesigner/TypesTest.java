/*
 * Checks the designer's small type vocabularies and type helpers against the ParseModel type. It
 * covers enum lookups by id and by name, case-insensitive field lookups in a cached field map,
 * validation of field paths selected on a type, index paths written as expressions, and the type
 * filters of the variable picker. Each test stands alone, and PARSE_MODEL is the only state they
 * share.
 */
package com.torneno.exprdesigner;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.data.DatatypeFieldMap;
import com.torneno.exprdesigner.data.DatatypeFieldsCache;
import com.torneno.exprdesigner.data.IndexPath;
import com.torneno.exprdesigner.data.TypeSelectionValidator;
import com.torneno.exprdesigner.data.VariablePickerTypeFilter;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.value.autogen.ParseModel;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class TypesTest {
  /**
   * Resolved once from the ParseModel qualified name; it is the type whose fields are looked up,
   * selected and indexed below.
   */
  private static final Type PARSE_MODEL = Type.getType(ParseModel.QNAME);

  @Test
  void vocabularyConversions() {
    // The text subtype is looked up here by a long id, and the next line gets the same instance
    // from the id that Type.STRING reports, so both id forms lead to one constant.
    ParseModelNodeSubtype text = ParseModelNodeSubtype.fromTypeId(AppianTypeLong.STRING);
    assertSame(text, ParseModelNodeSubtype.fromTypeId(Type.STRING.getTypeId()));
    // toString gives the decimal type id, not a name.
    assertEquals(String.valueOf(AppianTypeLong.STRING), text.toString());
    assertSame(Type.STRING, text.getCorrespondingType());
    assertTrue(ParseModelNodeSubtype.fromTypeId(AppianTypeLong.LIST_OF_VARIANT).isList());
    assertSame(ParseModelNodeSubtype.RULE, ParseModelNodeSubtype.fromName("Rule"));
    // toSubtypeList takes mixed entries, a name string and an Integer id, and maps them in order,
    // here to FUNCTION and the text subtype.
    assertEquals(Arrays.asList(ParseModelNodeSubtype.FUNCTION, text), ParseModelNodeSubtype.ParseModelNodeSubtypeValueConverter
        .toSubtypeList(Arrays.asList("function", AppianTypeLong.STRING.intValue())));
    assertSame(ParseModelNodeType.LITERAL, ParseModelNodeType.fromName("Literal"));
    assertSame(ParseModelElementType.LIST_ITEM, ParseModelElementType.fromName("ListItem"));
    assertSame(UpdateParseModelOperation.MOVE_UP, UpdateParseModelOperation.fromName(UpdateParseModelOperation.MOVE_UP.getName()));

    // Unknown names fail differently: the subtype lookup throws IllegalStateException, while the
    // node and element type lookups throw IllegalArgumentException.
    assertThrows(IllegalStateException.class, () -> ParseModelNodeSubtype.fromName("nope"));
    assertThrows(IllegalArgumentException.class, () -> ParseModelNodeType.fromName("nope"));
    assertThrows(IllegalArgumentException.class, () -> ParseModelElementType.fromName("nope"));
  }

  @Test
  void datatypeFieldsIgnoreCase() {
    // The map is fetched twice, and assertSame shows that the cache returns the same instance for
    // the same type id.
    DatatypeFieldMap fields = DatatypeFieldsCache.getInstance().getDatatypeFieldMap(PARSE_MODEL.getTypeId());
    assertSame(fields, DatatypeFieldsCache.getInstance().getDatatypeFieldMap(PARSE_MODEL.getTypeId()));
    // Lookups ignore case, so "ELEMENTNAME" resolves to the system spelling "elementName" and
    // "Name" to a text field; an unknown field name throws IllegalArgumentException.
    assertEquals("elementName", fields.getSystemFormattedFieldName("ELEMENTNAME"));
    assertEquals(Type.STRING.getTypeId(), fields.getPropertyTypeId("Name"));
    assertThrows(IllegalArgumentException.class, () -> fields.getSystemFormattedFieldName("nope"));
  }

  @Test
  void fieldSelectionOnAType() {
    TypeSelectionValidator validator = TypeSelectionValidator.create(PARSE_MODEL);
    // Each array is a path of field names from the type downward. "Tokens" is accepted in any
    // case, but a second "tokens" step, "name" under "children" and an unknown field are all
    // rejected.
    assertTrue(validator.isValidSelection(new String[] {"Tokens"}));
    assertFalse(validator.isValidSelection(new String[] {"tokens", "tokens"}));
    assertFalse(validator.isValidSelection(new String[] {"children", "name"}));
    assertFalse(validator.isValidSelection(new String[] {"nope"}));
    // On NestedChoice, a two-step path through nestedChoices to selectable is accepted.
    assertTrue(TypeSelectionValidator.create(Type.getType(NestedChoice.QNAME))
        .isValidSelection(new String[] {"nestedChoices", "selectable"}));

    // The sub-index takes the type id of ParseModel's instance property at position 12 as the type
    // of tokens.
    IndexPath path = IndexPath.createIndex("my model", PARSE_MODEL.getTypeId()).createSubIndex("tokens",
        PARSE_MODEL.getInstanceProperties()[12].getType().getTypeId());
    // A name with a space is quoted as 'my model' and the field is appended with a dot;
    // hasListInPath reports a list type on the path.
    assertEquals("'my model'.tokens", path.toExpression());
    assertTrue(path.hasListInPath());
  }

  @Test
  void pickerTypeFilters() {
    // The list-of-document filter also accepts a single document and a list of integers but
    // rejects text, while acceptedTypes reports only the id it was built with.
    VariablePickerTypeFilter documents = VariablePickerTypeFilter.create(AppianTypeLong.LIST_OF_DOCUMENT);
    assertTrue(documents.accepts(AppianTypeLong.DOCUMENT, false));
    assertTrue(documents.accepts(AppianTypeLong.LIST_OF_INTEGER, false));
    assertFalse(documents.accepts(AppianTypeLong.STRING, false));
    assertArrayEquals(new Long[] {AppianTypeLong.LIST_OF_DOCUMENT}, documents.acceptedTypes());

    // The second argument changes the outcome: text passes the username filter with false, but
    // username itself fails with true.
    VariablePickerTypeFilter user = VariablePickerTypeFilter.create(AppianTypeLong.USERNAME);
    assertTrue(user.accepts(AppianTypeLong.STRING, false));
    assertFalse(user.accepts(AppianTypeLong.USERNAME, true));
    assertTrue(VariablePickerTypeFilter.create(AppianTypeLong.VARIANT).accepts(AppianTypeLong.DATE, true));

    // The primitive filter accepts text but not the ParseModel record type id.
    VariablePickerTypeFilter primitive = VariablePickerTypeFilter.createPrimitiveFilter();
    assertTrue(primitive.accepts(AppianTypeLong.STRING, false));
    assertFalse(primitive.accepts(PARSE_MODEL.getTypeId(), false));
  }
}
