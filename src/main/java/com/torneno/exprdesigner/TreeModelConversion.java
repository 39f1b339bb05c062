package com.torneno.exprdesigner;

import static com.appian.core.base.Postconditions.ensureNotNull;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.ListAtIndices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper for a {@link Tree} node and it's respective {@link EagerParseModel}. This class exists so that clients
 * do not constantly have to be repetitive about separating data from these separate structures.
 * <p>
 * NOTE:  This class is intended for short-term use. It is also <b>not thread safe</b> given that each instance has
 * an internal state. Instances can be re-used, but note that the context maintains state after initialization.
 * </p>
 */
public class TreeModelConversion {

  private EagerParseModel nodeModel;
  private Tree node;

  /**
   * Keys are the pair of a Tree and a ConversionContextVariable. Only setContextVariable writes to
   * the map, and it is never cleared.
   */
  private Map<List<Object>, Object> context;


  public TreeModelConversion(EagerParseModel nodeModel, Tree node) {
    this.nodeModel = nodeModel;
    this.node = node;

    // Each instance starts with its own empty context, which lasts as long as the instance.
    context = new HashMap<>();
  }


  public String getName() {
    return nodeModel.getName();
  }


  // TODO: move to enum?
  public boolean isCallable() {
    return nodeModel.isFunction() || nodeModel.isSystemRule() || nodeModel.isUserRule();
  }


  /**
   * Returns true if these node children can use keyword element names. Note that this method uses documentation.
   *
   * @param docReader the {@link ExpressionDocumentationReader}
   */
  public boolean childrenUseKeywordElementName(ExpressionDocumentationReader docReader) {
    // This check is needed because getNodeReader() returns null for a null node.
    checkNotNull(node, "Parameter node should not be null.");
    // && binds tighter than ||, so a keyworded node returns true without consulting docReader.
    return isKeyworded() || nodeModel.isFunction() &&
      docReader.hasParametersInSignature(ParseModelNodeSubtype.FUNCTION, getNodeReader().getNodeName());
  }


  public boolean isList() {
    return node instanceof ListAtIndices || nodeModel.isList();
  }


  /**
   * Returns true if the node is a keyworded rule.
   *
   * @return true if the node is keyworded
   */
  public boolean isKeyworded() {
    return nodeModel.isKeyworded();
  }


  public TreeNodeReader getNodeReader() {
    // Callers must handle the null reader of a conversion without a node.
    return node == null ? null : TreeNodeReader.create(node);
  }


  /**
   * Returns true if this conversion is for a node representing a list with a specific bounded type.
   *
   * @return true if this is a bounded list
   * @see {@link ParseModelNodeSubtype#isVariant()}
   */
  // we have isTypedList/variant/unbounded... it might be wise to make an enum.
  public boolean isTypedList() {
    // If the value is a variant node, then it is not normal to know the type.
    return nodeModel.isList() && !nodeModel.getSubtypes().get(0).isVariant();
  }


  /**
   * Returns the {@link ParseModelNodeSubtype} for elements of the corresponding node.
   * <p>
   * <b>This fails fast so it is important to have checks before calling this method.</b>
   * </p>
   *
   * @return the ParseModelNodeSubtype for the elements of the list
   * @throws IllegalArgumentException if the node does not represent a typed list
   */
  // TODO: there is currently no way to have a list of list of numbers or text/numbers. It would be nice to be able to do this.
  // TODO: we would also need a way to have variant/unbounded lists containing only text/numbers or lists of the same type.
  public ParseModelNodeSubtype getTypedListElementSubtype() {
    checkArgument(isTypedList(), "Precondition failure: isTypedList() was false.");

    Long elementType = nodeModel.getTypedListElementSubtype().typeOf().getTypeId();
    return ParseModelNodeSubtype.fromTypeId(elementType);
  }


  public Object[] getPath() {
    return nodeModel.getPath();
  }


  public Tree[] getTreeChildren() {
    // Trees can have null bodies, which are treated as having no children.
    Tree[] children = node.getBody();

    // Replacing a null body with a new empty array lets callers iterate without a null check.
    if (children == null) {
      children = new Tree[0];
    }

    return ensureNotNull(children);
  }


  public boolean isEmptyList() {
    // getTreeChildren() runs first and reads node, so a null node fails here even when the model
    // is not a list.
    return getTreeChildren().length == 0 && isList();
  }


  /**
   * Returns true if this conversion is for an unlimited variant list.
   *
   * @return true if this conversion is for an unlimited list of values with variant elements
   */
  public boolean isUnlimited() {
    return nodeModel.isUnlimited();
  }


  /**
   * Sets a {@link ConversionContextVariable} entry for the provided {@code Tree} to assist in parsing. The variable
   * can be obtained using the same {@code Tree} with {@link #getContextVariable(ConversionContextVariable, Tree)}.
   *
   * @param key the ConversionContextVariable instance
   * @param node the Tree used to register the provided 'variable'
   * @param variable the value to be retrieved by {@link #getContextVariable(ConversionContextVariable, Tree)}
   * @see {@link #getContextKey(ConversionContextVariable, Tree)}
   */
  public void setContextVariable(ConversionContextVariable key, Tree node, Object variable) {
    // A later call with an equal node and key replaces the earlier value.
    context.put(getContextKey(key, node), variable);
  }


  /**
   * Returns a context variable for a {@link ConversionContextVariable} that was set using {@link
   * #setContextVariable(ConversionContextVariable, Tree, Object)}.
   *
   * @param key the {@link ConversionContextVariable} implementation
   * @param node the {@link Tree} used to register the variable
   * @return the object set for the provided tree and key
   * @see {@link #getContextKey(ConversionContextVariable, Tree)}
   */
  public <T> T getContextVariable(ConversionContextVariable key, Tree node) {
    // HashMap would store null and return null, so this is fine.
    return (T)context.get(getContextKey(key, node));
  }


  private List<Object> getContextKey(ConversionContextVariable key, Tree node) {
    // Node and key are compared through their own equals, so any Tree equal to the stored one
    // reads the same entry. A null node is accepted.
    return Arrays.asList(node, key);
  }


  /**
   * Returns true if this node represents a node with a {@code Domain} of {@link Domain#SYS} (i.e. A system rule).
   *
   * @return true if this node's {@code Domain} is SYS
   */
  public boolean hasSystemRuleDomain() {
    // A null domain gives false.
    return Domain.SYS == nodeModel.getDomain();
  }


  /**
   * Returns true if this node represents a node with a {@code Domain} of {@link Domain#FN} (i.e. A function).
   *
   * @return true if this node's {@code Domain} is FN
   */
  public boolean hasFunctionDomain() {
    return Domain.FN == nodeModel.getDomain();
  }


  /**
   * Returns true if this node represents a node with a {@code Domain} of {@link Domain#RULE} (i.e. A user rule).
   *
   * @return true if this node's {@code Domain} is RULE
   */
  public boolean hasRuleDomain() {
    return Domain.RULE == nodeModel.getDomain();
  }


  /**
   * Returns true if this conversion is for a node with a domain and false otherwise.
   * <p>
   * Note that {@link Domain#DEFAULT} represents not having a domain and will be ignored.
   * </p>
   *
   * @return true if this conversion is for a node with a non-default domain
   */
  public boolean hasDomain() {
    // This fails fast with IllegalStateException, while the other accessors would throw
    // NullPointerException on a null model.
    checkState(nodeModel != null, "The parse model node must not be null.");
    Domain domain = nodeModel.getDomain();
    // A null domain counts as having no domain, so getDomainOrDefault() returns DEFAULT for it.
    return domain != null && domain != Domain.DEFAULT;
  }


  /**
   * Returns the {@link Domain} for the node if any. This fails fast so check that the node has a non-default
   * {@code Domain} using {@link #hasDomain()}.
   *
   * @return the {@code Domain} for this node
   * @throws IllegalStateException if this node only has a default domain
   */
  public Domain getDomain() {
    // The check goes through hasDomain(), so both a null and a DEFAULT domain throw.
    checkState(hasDomain(), "The node does not have a domain, cannot retrieve domain from it.");
    return nodeModel.getDomain();
  }


  /**
   * Returns the {@link Domain} for the node if any, otherwise it returns {@link Domain#DEFAULT}.
   *
   * @return the {@code Domain} for this node
   */
  public Domain getDomainOrDefault() {
    return hasDomain() ? getDomain() : Domain.DEFAULT;
  }


  /**
   * Returns the first {@link ParseModelNodeSubtype} of this conversion.
   *
   * @return the ParseModelNodeSubtype for the corresponding node
   */
  public ParseModelNodeSubtype getSubtype() {
    return nodeModel.getSubtypes().get(0);
  }


  public boolean isSystemRule() {
    return nodeModel.isSystemRule();
  }


  public boolean isUserRule() {
    return nodeModel.isUserRule();
  }

}
