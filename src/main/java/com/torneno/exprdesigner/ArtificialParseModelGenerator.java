/*
 * Builds placeholder parse models for list items and rule inputs that have no value yet. A caller
 * passes a type, or for rule inputs a name the documentation reader resolves to a type, and the
 * generator picks one of three shared null trees for that type. The factory's hydrator for that
 * tree builds a root model with no parent, whose tokens are then replaced by two empty token
 * lists. The returned builder is preset with element type, path, subtypes and a null value, and is
 * marked as generated. The three null trees are static and parsed on first use, so every generator
 * and every caller shares the same Tree instances.
 */
package com.torneno.exprdesigner;

import static com.appian.core.base.Postconditions.ensure;
import static com.appian.core.base.Postconditions.ensureNotNull;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.core.base.Postconditions;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates a Builder for a ParseModel with fn!null() behavior in child positions based on the {@link Type} for that position.
 * 
 * The Builder will include all of the values required to add the model as a child
 */
public class ArtificialParseModelGenerator {
  /**
   * Source text for ordinary scalar inputs; the tree field below stays null until the first
   * request parses and caches it.
   */
  private static final String LITERAL_NODE = "fn!null()";
  private static Tree LITERAL_NODE_TREE = null;

  private static final String LIST_NODE = "{}";
  private static Tree LIST_NODE_TREE = null;

  private static final String EXPRESSION_NODE = "fn!null(_)";
  private static Tree EXPRESSION_NODE_TREE = null;
  
  
  private final ExpressionDocumentationReader docReader;

  public ArtificialParseModelGenerator(ExpressionDocumentationReader docReader) {
    checkNotNull(docReader, "Parameter docService should not be null.");
    this.docReader = docReader;
  }

  /**
   * Placeholder for a list entry: the element index is always 1, whatever position the item will
   * take, and the path is used as given, so the caller must already append the child key (for
   * example with makeChildPath).
   */
  public EagerParseModel.Builder createNullListItemBuilder(Type itemType, Object[] path, ParseModelDetailsVisitor[] onNodeCreation) {
    checkNotNull(itemType, "Parameter itemType should not be null.");
    checkNotNull(path, "Parameter path should not be null.");

    EagerParseModel.Builder childModel = getBuilderForNull(itemType, onNodeCreation)
        .setSubtypes(ParseModelNodeSubtype.fromTypeId(itemType.getTypeId()))
        .setElementType(ParseModelElementType.LIST_ITEM)
        .setElementIndex(1)
        .setPath(path)
        .setValue(null)
        .markAsGenerated();
    return Postconditions.ensureNotNull(childModel);
  }

  /**
   * Unlike list items, the type is not passed in: it is looked up from the documentation reader
   * using the subtype, domain, parent name and input name. Empty or null names are rejected before
   * any lookup.
   */
  public EagerParseModel.Builder createNullRuleInputBuilder(String parentNodeName, String ruleInputName, ParseModelNodeSubtype parseModelNodeSubtype,
      Domain domain, Object[] path, ParseModelDetailsVisitor[] onNodeCreation) {
    checkNotNull(domain, "Domain should not be null");
    checkNotNull(path, "Parameter path should not be null.");
    checkArgument(!Strings.isNullOrEmpty(parentNodeName), "Parameter parentNodeName shouldn't be null or empty.");
    checkArgument(!Strings.isNullOrEmpty(ruleInputName), "Parameter ruleInputName shouldn't be null or empty.");

    Type inputType = Type.getType(getDocService().getInputType(parseModelNodeSubtype, domain, parentNodeName, ruleInputName));
    ParseModelNodeSubtype[] subtypeForType = getSubtypesForType(inputType);
    EagerParseModel.Builder childModel = getBuilderForNull(inputType, onNodeCreation)
        .setSubtypes(subtypeForType)
        .setElementType(ParseModelElementType.RULE_INPUT)
        .setElementName(ruleInputName)
        .setPath(path)
        .setValue(null)
        .markAsGenerated();
    return Postconditions.ensureNotNull(childModel);
  }

  private EagerParseModel.Builder getBuilderForNull(Type inputType, ParseModelDetailsVisitor[] onNodeCreation) {
    Tree nullNode = getNullNode(inputType);
    // The hydrator is chosen and run with a null parent, so the placeholder is built as a root
    // node; the given visitors run on it during build.
    EagerParseModel model = getHydratorContainer().getHydratorForNode(null, nullNode).build(null, nullNode, onNodeCreation);
    // Tokens from the parsed null text are dropped and two empty token lists added, so the
    // generated node carries no source text of its own.
    model.clearTokens();
    return EagerParseModel.Builder.fromExisting(model).addTokens(new ArrayList<>()).addTokens(new ArrayList<>());
  }

  /**
   * Gets a Tree representing "Null", based on inputType.
   * <p>
   * Expression-like types get fn!null(_), list types get {} and all other types get fn!null().
   * </p>
   * 
   * @param inputType
   *          the Type of the input
   * @return a Tree representing the null value to use for inputType
   */
  public static Tree getNullNode(Type inputType) {
    checkNotNull(inputType, "Parameter inputType should not be null.");

    final Tree nullNode;
    // The expression check runs before the list check, so a type that is both a list and
    // expression-like gets fn!null(_), not {}.
    if (shouldBeTreatedAsAnExpression(inputType)) {
      nullNode = getExpressionNodeTree();
    } else if (inputType.isListType()) {
      nullNode = getListNodeTree();
    } else {
      nullNode = getLiteralNodeTree();
    }
  
    return ensureNotNull(nullNode);
  }

  private static boolean shouldBeTreatedAsAnExpression(Type inputType) {
    checkNotNull(inputType, "Parameter inputType should not be null.");

    // Variant, SAVE and REACTION_TREE inputs take the expression form; every other type falls
    // through to the list or literal choice.
    return inputType.isVariant() || Type.SAVE.equals(inputType) || Type.REACTION_TREE.equals(inputType);
  }

  private static ParseModelNodeSubtype[] getSubtypesForType(Type inputType) {
    checkNotNull(inputType, "Parameter inputType should not be null.");

    // Always exactly one subtype, derived from the type id, so the ensure checks below cannot
    // fail.
    ParseModelNodeSubtype[] subtypes = new ParseModelNodeSubtype[] { ParseModelNodeSubtype.fromTypeId(inputType.getTypeId()) };
    ensureNotNull(subtypes);
    ensure(subtypes.length > 0);
    return subtypes;
  }

  @VisibleForTesting
  protected ParseModelFactory getHydratorContainer() {
    return ParseModelFactory.FACTORY;
  }

  @VisibleForTesting
  protected ExpressionDocumentationReader getDocService() {
    return docReader;
  }

  /**
   * Returns a new array one longer than nodePath with the key last; for example ["a", 2] and "b"
   * give ["a", 2, "b"], and nodePath itself is left unchanged.
   */
  public static Object[] makeChildPath(Object[] nodePath, Object childEntryKey) {
    Object[] childNodePath = Arrays.copyOf(nodePath, nodePath.length + 1);
    childNodePath[childNodePath.length - 1] = childEntryKey;
    return childNodePath;
  }

  private static Tree getLiteralNodeTree() {
    // A parse failure is rethrown as AppianScriptException and leaves the field null, so the next
    // call parses again.
    if (null == LITERAL_NODE_TREE)
      try {
        LITERAL_NODE_TREE = ParseFactory.createForDesignTime(LITERAL_NODE).getParseTree();
      } catch (ScriptException e) {
        throw new AppianScriptException(e);
      }
    return LITERAL_NODE_TREE;
  }
  
  private static Tree getExpressionNodeTree() {
    if (null == EXPRESSION_NODE_TREE)
      try {
        EXPRESSION_NODE_TREE = ParseFactory.createForDesignTime(EXPRESSION_NODE).getParseTree();
      } catch (ScriptException e) {
        throw new AppianScriptException(e);
      }
    return EXPRESSION_NODE_TREE;
  }

  private static Tree getListNodeTree() {
    if (null == LIST_NODE_TREE)
      try {
        LIST_NODE_TREE = ParseFactory.createForDesignTime(LIST_NODE).getParseTree();
      } catch (ScriptException e) {
        throw new AppianScriptException(e);
      }
    return LIST_NODE_TREE;
  }
}
