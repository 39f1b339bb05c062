/*
 * Checks the fixed metadata that classifies system rules as components, layouts or supporting
 * rules and gives per-input design-view overrides, plus the lookups that localize type, parameter
 * and enum names. Queries take a parsed call node, and per-input queries also take the child node.
 * A rule with no entry answers false or empty, and so does a null node. The same metadata is
 * exposed as a map and as a Dictionary keyed by lower-cased rule name, and the second test reads
 * nested entries from the Dictionary.
 */
package com.torneno.exprdesigner.sysrulemetadata;

import static com.torneno.exprdesigner.ParseModelTest.parse;
import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.EagerParseModel;
import com.torneno.type.cdt.ButtonWidget;
import com.torneno.type.cdt.Stacking;
import java.util.Arrays;
import java.util.Locale;
import javax.xml.namespace.QName;
import org.junit.jupiter.api.Test;

class SystemRuleMetadataTest {
  /**
   * The Stacking record type is looked up by its simple class name in the types namespace.
   */
  private static final Type<?> STACKING = Type.getType(new QName(Type.TYPES_NAMESPACE, Stacking.class.getSimpleName()));

  @Test
  void answersForListedRulesAndForOneItDoesNotList() throws Exception {
    EagerParseModel dropdown = parse("a!dropdownField(label: \"L\", value: 1, saveInto: {})");
    EagerParseModel form = parse("a!formLayout(label: \"F\", firstColumnContents: {a!textField(label: \"T\")})");
    EagerParseModel link = parse("a!dynamicLink(label: \"Go\")");
    EagerParseModel unlisted = parse("a!localVariables(expression: 1)");

    assertTrue(SystemRuleMetadata.isComponent(dropdown));
    assertFalse(SystemRuleMetadata.isLayout(dropdown));
    assertFalse(SystemRuleMetadata.isSupportingRule(dropdown));
    // formLayout is both a component and a layout, while the dropdown above is a component only.
    assertTrue(SystemRuleMetadata.isComponent(form) && SystemRuleMetadata.isLayout(form));
    // The text field nested in the form's column list, its first element counting from one, is
    // also recognised as a component.
    assertTrue(SystemRuleMetadata.isComponent(form.getChildByKey("firstColumnContents").getChildByOneBasedIndex(1)));
    assertTrue(SystemRuleMetadata.isSupportingRule(link));
    // isComponent(null) answers false rather than throwing.
    assertFalse(SystemRuleMetadata.isComponent(unlisted) || SystemRuleMetadata.isLayout(unlisted)
        || SystemRuleMetadata.isSupportingRule(unlisted) || SystemRuleMetadata.isComponent(null));
    // Rule names are listed in lower case, matching the dictionary keys read below.
    assertTrue(SystemRuleMetadata.getComponentRuleNames().containsAll(Arrays.asList("dropdownfield", "formlayout")));
    assertFalse(SystemRuleMetadata.getComponentRuleNames().contains("localvariables"));
    assertTrue(SystemRuleMetadata.getLayoutRuleNames().contains("formlayout"));
    assertFalse(SystemRuleMetadata.getLayoutRuleNames().contains("dropdownfield"));

    RuleEntry dropdownEntry = SystemRuleMetadata.getRuleEntry(dropdown).get();
    assertEquals("dropdownfield", dropdownEntry.getName());
    assertFalse(SystemRuleMetadata.getRuleEntry(unlisted).isPresent());
    // Input entries are found by the child node; a dropdown's saveInto carries the design-view
    // parameter name SAVE_SELECTION_TO.
    RuleInputEntry saveInto = SystemRuleMetadata.getRuleInputEntry(dropdown, dropdown.getChildByKey("saveInto")).get();
    assertEquals(DesignViewOverrideParameterName.SAVE_SELECTION_TO, saveInto.getParameterName());
    RuleInputEntry value = SystemRuleMetadata.getRuleInputEntry(dropdown, dropdown.getChildByKey("value")).get();
    assertEquals(DesignViewOverrideTypeName.LIST_OF_VARIANT, value.getTypeName());
    RuleInputEntry contents = SystemRuleMetadata.getRuleInputEntry(form, form.getChildByKey("firstColumnContents")).get();
    // The column contents input has the column-layout blacklist suggestion category and is shown
    // as a list of components.
    assertEquals(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST, contents.getSuggestionCategory());
    assertEquals(DesignViewOverrideTypeName.LIST_OF_COMPONENTS, contents.getTypeName());
    // A rule with metadata can still have inputs with no entry, such as formLayout's label, and
    // these come back empty.
    assertFalse(SystemRuleMetadata.getRuleInputEntry(form, form.getChildByKey("label")).isPresent());
    // Asking an entry for an input name it lacks throws rather than returning empty.
    assertThrows(IllegalArgumentException.class, () -> dropdownEntry.getRuleInput("nope"));
  }

  @Test
  void dictionaryHoldsEveryEntryUnderItsName() {
    Dictionary metadata = SystemRuleMetadata.getSystemRuleMetadataDictionary();
    assertEquals(SystemRuleMetadata.getSystemRuleMetadataMap().keySet(), metadata.keySet());
    // Each rule maps to a dictionary of its inputs, keyed in lower case, each holding only the
    // override fields set for it.
    assertEquals("{saveinto={parameterName=SAVE_SELECTION_TO}, value={parameterName=SELECTED_VALUE, "
        + "typeDisplayName=LIST_OF_VARIANT}}", metadata.getValue("dropdownfield").getValue().toString());
    // textfield has no per-input entries and holds only generic with value 1.
    assertEquals("{generic=1}", metadata.getValue("textfield").getValue().toString());
    Dictionary series = (Dictionary) ((Dictionary) metadata.getValue("barchartfield").getValue()).getValue("series")
        .getValue();
    // A nested series entry stores its title, disallowTypes as 0 and providedTypes as a String
    // array.
    assertEquals("chartseries", series.getValue("title").getValue());
    assertEquals(0, series.getValue("disallowTypes").getValue());
    assertArrayEquals(new String[] {"chartSeries"}, (String[]) series.getValue("providedTypes").getValue());
    Dictionary stacking = (Dictionary) ((Dictionary) metadata.getValue("barchartfield").getValue()).getValue("stacking")
        .getValue();
    // overrideType holds the integer type id of the Stacking type.
    assertEquals(STACKING.getTypeId().intValue(), stacking.getValue("overrideType").getValue());
  }

  @Test
  void localizesDesignViewNames() {
    // Type names resolve by type id and locale; a list type is written as "List of" plus the
    // element's name, and a null locale still yields a name.
    assertEquals("Text", FriendlyTypeNames.getFriendlyTypeName(Type.STRING.getTypeId(), Locale.US));
    assertEquals("List of Button",
        FriendlyTypeNames.getFriendlyTypeName(Type.getType(ButtonWidget.QNAME).listOf().getTypeId(), null));
    assertEquals("Save Value To", DesignViewOverrideParameterName.SAVE_VALUE_TO.getParameterName(null));
    assertEquals("List of Links", DesignViewOverrideTypeName.LIST_OF_LINKS.getTypeName(Locale.UK));
    // Enum values with friendly names are translated; for Stacking the result is the type's simple
    // name, a dot and the value.
    assertEquals("Red", EnumFriendlyNames.getEnumFriendlyName(Type.CHART_COLOR, "RED", Locale.US));
    assertEquals("Stacking.NORMAL", EnumFriendlyNames.getEnumFriendlyName(STACKING, "NORMAL", Locale.US));
    // A non-enum type throws IllegalArgumentException, and unlike the other lookups a null locale
    // throws NullPointerException here.
    assertThrows(IllegalArgumentException.class, () -> EnumFriendlyNames.getEnumFriendlyName(Type.STRING, "A", Locale.US));
    assertThrows(NullPointerException.class, () -> EnumFriendlyNames.getEnumFriendlyName(Type.CHART_COLOR, "RED", null));

  }
}
