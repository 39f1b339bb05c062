package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.appian.core.base.Postconditions;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.tree.ListAtIndices;
import com.torneno.exprdesigner.EagerParseModel.Builder;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.AppianTypeLong;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Handles bare list nodes: a ListAtIndices whose indices are null. Tokens and path are set first,
 * then the items are built as positional children.
 */
public class ListParseModelHydrator extends BaseParseModelHydrator {
  private final ListItemParseModelHydrator childHydrator;

  public ListParseModelHydrator(ExpressionDocumentationReader docService) {
    this(docService, new ListItemParseModelHydrator());
  }

  public ListParseModelHydrator(ExpressionDocumentationReader docService, ListItemParseModelHydrator childHydrator) {
    super(docService);
    this.childHydrator = childHydrator;
  }

  @Override
  public boolean handles(TreeModelConversion parent, Tree node) {
    // Local variable declarations are left to another hydrator, even when the node is a matching
    // ListAtIndices.
    if (isNodeLocalVariableDeclaration(parent, node))
      return false;

    // A ListAtIndices that has indices is not handled here; only a null index array qualifies.
    return  node instanceof ListAtIndices &&
            ((ListAtIndices)node).getIndices() == null;
  }

  /**
   * For list nodes, hydrate the tokens, the path and the children.
   *
   * @param parent The parent (or null if no parent)
   * @param node The Appian tree node for which to generate the tree model
   * @param onNodeCreation Optional visitors to be applied to the node being created.
   *
   * @return The built list model
   */
  @Override
  public EagerParseModel build0(TreeModelConversion parent, Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
    Builder result = createBuilder(parent, node);
    TreeNodeReader reader = TreeNodeReader.create(node);

    result.addTokens(reader.getPrependedTokensWithOpenBrace());
    // Whether closing-brace tokens are attached depends on the node having a parent.
    result.addTokens(reader.getAppendedTokensWithCloseBrace(parent != null));
    result.setPath(getChildPath(parent, node));

    hydrateChildren(result, node, onNodeCreation);

    return result.build();
  }

  /**
   * Hydrates the children of a list node.
   *
   * @param result The in-progress model object for which to hydrate the children
   * @param node The node to use to determine the values for hydrating the children
   * @param onNodeCreation Optional visitors to be applied to the children being created.
   */
  @VisibleForTesting
  void hydrateChildren(Builder result, Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
    // The conversion wraps a snapshot of the builder taken before any child is added, so children
    // see the list subtype chosen in createBuilder. For this reason the subtype must be set before
    // this call.
    TreeModelConversion conversion = new TreeModelConversion(result.build(), node);
    if (!conversion.isEmptyList()) {
      Tree[] children = conversion.getTreeChildren();
      // i is the zero-based position of the item within the list.
      for (int i = 0; i < children.length; i++) {
        result.addChild(childHydrator.buildPositionalChild(conversion, children[i], i, onNodeCreation));
      }
    }
  }

  private Builder createBuilder(TreeModelConversion parent, Tree node) {
    ParseModelNodeSubtype listType = getListType(parent, node);
    return Builder.create(ParseModelNodeType.POSITIONAL, listType);
  }

  private ParseModelNodeSubtype getListType(TreeModelConversion parent, Tree node) {
    // LIST_OF_VARIANT is kept when there is no parent, the parent is not callable, or the resolved
    // input type is not a list type.
    Long listTypeId = AppianTypeLong.LIST_OF_VARIANT;

    // If the parent is callable, a list input type is used as the list type
    if(parent != null && parent.isCallable()) {
      // A type id from the conversion context wins over the documented input type.
      Long contextInputTypeId = parent.getContextVariable(ConversionContextVariable.INPUT_TYPE, node);
      if (contextInputTypeId == null) {
        // Without a context type, the documented input type must resolve, or the Assume fails.
        Type type = Assume.notNull(getInputTypeForNode(parent, node));
        if (type.isListType())
          listTypeId = type.getTypeId();
      } else {
        if (Type.getType(contextInputTypeId).isListType())
          listTypeId = contextInputTypeId;
      }
    }

    // Fails if the chosen type id has no matching ParseModelNodeSubtype.
    return Postconditions.ensureNotNull(ParseModelNodeSubtype.fromTypeId(listTypeId));
  }

  private Type getInputTypeForNode(TreeModelConversion parent, Tree node)
    throws InvalidTypeException {
    Preconditions.checkNotNull(parent, "Parameter parent should not be null.");
    Preconditions.checkNotNull(node, "Parameter node should not be null.");

    String inputName = parent.getNodeReader().getKeywordForChild(docReader, node);
    String ruleName = parent.getNodeReader().getNodeName();

    // The documentation lookup needs both the keyword of this child and the parent rule name.
    Assume.that(!Strings.isNullOrEmpty(inputName), "inputName should not be null or empty");
    Assume.that(!Strings.isNullOrEmpty(ruleName), "ruleName should not be null or empty");

    Long inputTypeId = docReader.getInputType(
      parent.getSubtype(),
      parent.getDomainOrDefault(),
      ruleName,
      inputName);

    // Fails if the documented input type id does not resolve to a Type.
    return Postconditions.ensureNotNull(Type.getType(inputTypeId));
  }
}
