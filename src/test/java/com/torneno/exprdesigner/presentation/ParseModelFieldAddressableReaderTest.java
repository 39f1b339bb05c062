/*
 * Checks two readers over a parse model stored as a field-addressable record: one for call nodes
 * and one for leaf nodes. The call reader answers name, domain, whether the call is a component
 * rule and which value, saveInto or displayValue inputs it has. The leaf reader answers variable
 * name, domain, indices and which parameter the leaf fills. The static store and child helpers are
 * shared with the hierarchy selection test. The second test hands each reader the wrong kind of
 * node, or a bare dictionary, to show which queries answer false and which throw.
 */
package com.torneno.exprdesigner.presentation;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exprdesigner.ParseModelFactory;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ParseModelFieldAddressableReaderTest {
  /** The stored record of a parsed expression. */
  static Value<FieldAddressable> store(String expression) throws Exception {
    // Parses the expression and converts the model to its stored record value.
    return ParseModelFactory.FACTORY.createModelFromExpression(expression).toValue();
  }

  /** The stored child of a stored keyworded node. */
  static Value<FieldAddressable> child(Value<FieldAddressable> node, String keyword) {
    // Children are stored as a record keyed by each argument's keyword, so this works only on
    // nodes whose children have keywords.
    Value<?> children = node.getValue().getValue("children").getRuntimeValue();
    return ((FieldAddressable) children.getValue()).<FieldAddressable>getValue(keyword).getRuntimeValue();
  }

  private static LeafParseModelFieldAddressableReader leaf(Value<FieldAddressable> node, String keyword) {
    return LeafParseModelFieldAddressableReader.create(child(node, keyword).getValue());
  }

  @Test
  void storedNodesReadAsCallAndLeaves() throws Exception {
    Value<FieldAddressable> call = store("a!textField(label: \"Name\", value: pv!model.tokens)");
    CallableParseModelFieldAddressableReader callReader =
        CallableParseModelFieldAddressableReader.create(call.getValue());
    // saveInto is not in the source, yet the stored node has a generated empty-list saveInto
    // child, so hasValueSaveIntoParameters still holds.
    assertTrue(callReader.isValidCallableNode());
    assertEquals("textField", callReader.getName());
    assertSame(Domain.SYS, callReader.getDomain());
    assertTrue(callReader.isComponentSystemRule());
    assertTrue(callReader.hasValueSaveIntoParameters());
    assertFalse(callReader.hasDisplayValueParameter());
    assertEquals(Arrays.asList(ParseModelNodeSubtype.SYSTEMRULE), callReader.getSubtypes());

    LeafParseModelFieldAddressableReader value = leaf(call, "value");
    assertTrue(value.isValidLeafNode());
    // The domain, name and dot indices are split out of the leaf's source text: "pv!model.tokens"
    // gives pv, model and ["tokens"].
    assertEquals("pv!model.tokens", value.getExpression());
    assertEquals("pv", value.getDomain().getDomainName());
    assertEquals("model", value.getName());
    assertArrayEquals(new String[] {"tokens"}, value.getIndices());
    assertTrue(value.isValueParameter());
    assertFalse(value.isSaveIntoParameter());
    // indexTypeEquals compares the index kind by its string name; a dotted field access is DOT.
    assertTrue(value.indexTypeEquals("DOT"));

    LeafParseModelFieldAddressableReader label = leaf(call, "label");
    // A text literal is not a variable, so getName throws IllegalStateException while getValue
    // still returns the literal with its quotes.
    assertFalse(label.isValidVariable());
    assertThrows(IllegalStateException.class, label::getName);
    assertEquals("\"Name\"", label.getValue());
    LeafParseModelFieldAddressableReader saveInto = leaf(call, "saveInto");
    assertTrue(saveInto.isGenerated());
    assertTrue(saveInto.isEmptyList());
    // getField returns null for a field the stored record lacks, rather than throwing.
    assertNull(saveInto.getField("details"));
  }

  @Test
  void wrongKindsOfNode() throws Exception {
    Value<FieldAddressable> call = store("a!textField(label: \"Name\")");
    LeafParseModelFieldAddressableReader notLeaf = LeafParseModelFieldAddressableReader.create(call.getValue());
    // A call node handed to the leaf reader is not a valid leaf: boolean queries answer false and
    // getExpression throws IllegalStateException.
    assertFalse(notLeaf.isValidLeafNode());
    assertFalse(notLeaf.isValueParameter());
    assertThrows(IllegalStateException.class, notLeaf::getExpression);
    assertFalse(CallableParseModelFieldAddressableReader.create(child(call, "label").getValue())
        .isValidCallableNode());
    CallableParseModelFieldAddressableReader reader =
        CallableParseModelFieldAddressableReader.create(call.getValue());
    // getField with no field names throws IllegalArgumentException, while a path that continues
    // past the name field throws IllegalStateException.
    assertThrows(IllegalArgumentException.class, () -> reader.getField());
    assertThrows(IllegalStateException.class, () -> reader.getField("name", "x"));
    // A node with no elementName or isGenerated field.
    LeafParseModelFieldAddressableReader bare = LeafParseModelFieldAddressableReader.create(
        FluentDictionary.create().put("type", Type.STRING.valueOf("literal")).toValue().getValue());
    // Missing fields make both queries answer false rather than fail.
    assertFalse(bare.isValueParameter());
    assertFalse(bare.isGenerated());
  }
}
