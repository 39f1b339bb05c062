/*
 * Checks how a bindings dictionary, mapping a domain name to a list of variables, becomes one
 * VariableCollection per domain, and how a collection writes itself back. Entries may be
 * name/typeId records or bare name strings. The round trip through toBindingsDictionary is shown
 * to be stable. The second test covers a value that is not a dictionary, a number entry and a name
 * containing a domain prefix.
 */
package com.torneno.exprdesigner.presentation;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.core.util.FluentValueList;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.cdt.value.autogen.ParseModel;
import org.junit.jupiter.api.Test;

class VariableCollectionTest {
  private static final Type<?> PARSE_MODEL = Type.getType(ParseModel.QNAME);

  /**
   * Builds the name/typeId record form of a binding, the same form toBindingsDictionary writes
   * back.
   */
  private static Value<Dictionary> variable(String name, Type<?> type) {
    return FluentDictionary.create().put("name", Type.STRING.valueOf(name))
        .put("typeId", Type.INTEGER.valueOf(type.getTypeId().intValue())).toValue();
  }

  @Test
  void bindingsGroupedByDomainAndWrittenBack() {
    // Dictionaries mixed with bare names make a list of variant.
    Value<Dictionary> bindings = FluentDictionary.create()
        .put("pv", FluentValueList.create().add(variable("model", PARSE_MODEL))
            .add(Type.STRING.valueOf("note")).add(variable("'my var'", Type.INTEGER)).toValue())
        .put("ri", FluentValueList.create().add(Type.STRING.valueOf("x")).toValue())
        .toValue();
    // Collections come out in the order the domains were put: pv, then ri.
    VariableCollection[] collections = VariableCollection.generateVariableCollections(bindings);

    assertEquals(2, collections.length);
    VariableCollection pv = collections[0];
    assertEquals("pv", pv.getDomain().getDomainName());
    // The quotes around 'my var' are dropped from the stored name, and the lookup of MODEL finds
    // model, so names match without case.
    assertEquals("[model, note, my var]", pv.getVariableNames().toString());
    assertSame(PARSE_MODEL, pv.getVariable("MODEL").getType());
    // A bare string entry has no type, so it is given Variant.
    assertSame(Type.VARIANT, pv.getVariable("note").getType());
    // Writing back restores the quotes on my var and writes Variant's type id for note, so every
    // entry comes out as a record.
    assertEquals("{pv=[{name=model, typeId=" + PARSE_MODEL.getTypeId() + "}, {name=note, typeId="
        + Type.VARIANT.getTypeId() + "}, {name='my var', typeId=" + Type.INTEGER.getTypeId() + "}]}",
        pv.toBindingsDictionary().toString());
    // Reading the written dictionary and writing it again gives an equal dictionary.
    assertEquals(pv.toBindingsDictionary(),
        VariableCollection.generateVariableCollections(pv.toBindingsDictionary())[0].toBindingsDictionary());
    assertEquals("[x]", collections[1].getVariableNames().toString());
    // Adding ri's variable x to the pv collection is refused and returns false.
    assertFalse(pv.addVariable(collections[1].getVariable("x")));
    // A bare string containing "!" is kept whole as the name, and its expression form quotes
    // domain and name together, giving 'pv!ri!x'.
    VariableCollection held = VariableCollection.generateVariableCollections(FluentDictionary.create()
        .put("pv", FluentValueList.create().add(Type.STRING.valueOf("ri!x")).toValue()).toValue())[0];
    assertEquals("'pv!ri!x'", held.getVariable("ri!x").getExpressionWithDomain());
  }

  @Test
  void badBindings() {
    // A bindings value that is not a dictionary gives no collections rather than an error.
    assertEquals(0, VariableCollection.generateVariableCollections(Type.STRING.valueOf("pv")).length);
    Value<Dictionary> numberEntry = FluentDictionary.create()
        .put("pv", FluentValueList.create().add(Type.INTEGER.valueOf(5)).toValue()).toValue();
    // A list entry that is neither a record nor a string throws InvalidTypeException.
    assertThrows(InvalidTypeException.class, () -> VariableCollection.generateVariableCollections(numberEntry));
    // Building a signature directly with a name containing "!" throws, unlike the bare string read
    // from the bindings above.
    assertThrows(IllegalArgumentException.class,
        () -> new VariableSignature(Domain.getDomain("pv"), "ri!x", Type.VARIANT));
  }
}
