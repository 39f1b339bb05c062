/*
 * Tests the picker's three searches, DomainSearch, GeneralSearch and IndexSearch. Each is built
 * from an array of VariableCollection and a type filter, then queried with the tokens that follow
 * a term's domain. tokens() produces those tokens and asserts the domain is pv. identifiers()
 * sorts the matches and joins their identifiers, so each result can be compared as one string.
 */
package com.torneno.exprdesigner.variablesearch;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Record;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.data.VariablePickerTypeFilter;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.exprdesigner.presentation.VariableCollection;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsTokenGenerator;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsTokens;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.autogen.ParseModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class VariableBindingsSearchTest {
  private static final VariableBindingsTokenGenerator GENERATOR =
      VariableBindingsTokenGenerator.getInstance();
  /**
   * Caller-defined record types, so IndexSearch can be checked on a field that lies inside a
   * nested record.
   */
  private static final Type<Record> ADDRESS = Type.defineRecordType("Address", "city", Type.STRING);
  private static final Type<Record> CUSTOMER =
      Type.defineRecordType("Customer", "name", Type.STRING, "address", ADDRESS);

  /**
   * Built anew on each call. It holds one pv collection with a ParseModel record, a quoted name
   * containing a space and an integer.
   */
  private static VariableCollection[] collections() {
    Domain pv = Domain.getDomain("pv");
    VariableCollection collection = new VariableCollection(pv);
    collection.addVariable(new VariableSignature(pv, "model", Type.getType(ParseModel.QNAME)));
    collection.addVariable(new VariableSignature(pv, "'my value'", Type.STRING));
    collection.addVariable(new VariableSignature(pv, "count", Type.INTEGER));
    return new VariableCollection[] {collection};
  }

  /** The tokens after the domain of a typed term, as the picker's search box gives them. */
  private static List<String> tokens(String term) {
    VariableBindingsTokens domainTokens = GENERATOR.generateDomainTokens(term);
    assertEquals("pv", domainTokens.getDomain());
    return new ArrayList<>(GENERATOR.generateTokens(domainTokens.getTermWithoutDomain(), false).getTokens());
  }

  private static String identifiers(List<VariableBindingsSearchMatch> matches) {
    // Sorts the caller's list in place, so later index lookups such as fields.get(1) see the
    // sorted order.
    Collections.sort(matches);
    return matches.stream().map(m -> m.getIdentifier(false)).collect(Collectors.joining(" "));
  }

  @Test
  void searchByDomainGeneralTermAndIndex() {
    VariablePickerTypeFilter text = VariablePickerTypeFilter.create(AppianTypeLong.STRING);
    VariablePickerTypeFilter any = VariablePickerTypeFilter.create(AppianTypeLong.VARIANT);

    // With the VARIANT filter both names starting with "m" are found, while count is not. A quoted
    // variable's identifier is quoted as a whole, domain included.
    assertEquals("pv!model 'pv!my value'",
        identifiers(DomainSearch.create(collections(), any).getMatches(tokens("pv!m"))));
    // The STRING filter drops the ParseModel record, leaving only the text variable.
    assertEquals("'pv!my value'", identifiers(DomainSearch.create(collections(), text).getMatches(tokens("pv!m"))));

    // A starts-with match sorts before a contains match; text fields inside the record are reached.
    assertEquals("pv!model.value 'pv!my value'",
        identifiers(GeneralSearch.create(collections(), text).getMatches(tokens("pv!val"))));

    // The name is typed in upper case. The check below shows that once the search has run, the
    // first token reads "model".
    List<String> indexTokens = tokens("pv!MODEL.el");
    List<VariableBindingsSearchMatch> fields = IndexSearch.create(collections(), any).getMatches(indexTokens);
    assertEquals("pv!model.elementName pv!model.elementType", identifiers(fields));
    assertEquals("model", indexTokens.get(0));
    // getLabel(true) leaves the domain out of the label; index 1 is elementType because of the
    // sort in identifiers().
    assertEquals("model.elementType", fields.get(1).getLabel(true));

    // Two records deep in a record type of the caller's own.
    Domain ri = Domain.getDomain("ri");
    VariableCollection inputs = new VariableCollection(ri);
    inputs.addVariable(new VariableSignature(ri, "customer", CUSTOMER));
    // The tokens skip the domain split because the collection already fixes ri. The capital "C"
    // still finds the variable customer.
    List<String> cityTokens = new ArrayList<>(GENERATOR.generateTokens("Customer.address.ci", false).getTokens());
    assertEquals("ri!customer.address.city",
        identifiers(IndexSearch.create(new VariableCollection[] {inputs}, text).getMatches(cityTokens)));
  }

  @Test
  void wrongTokenCountsAndEmptyTerm() {
    VariablePickerTypeFilter any = VariablePickerTypeFilter.create(AppianTypeLong.VARIANT);
    List<String> twoTokens = tokens("pv!a.b");
    // Both searches accept only a single token, so a dotted term is rejected.
    assertThrows(IllegalArgumentException.class, () -> DomainSearch.create(collections(), any).getMatches(twoTokens));
    assertThrows(IllegalArgumentException.class, () -> GeneralSearch.create(collections(), any).getMatches(twoTokens));
    // An empty term after the domain matches nothing.
    assertTrue(GeneralSearch.create(collections(), any).getMatches(tokens("pv!")).isEmpty());
    // A three-token path under model with no matching field gives an empty list rather than an
    // exception.
    assertTrue(IndexSearch.create(collections(), any).getMatches(tokens("pv!model.tokens.t")).isEmpty());
  }
}
