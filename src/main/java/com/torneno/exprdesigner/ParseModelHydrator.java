package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A strategy interface for creating part of an Expression Node Model tree from a
 * parsed expression tree node from the portable expression module. Remember that
 * Hydrator (as opposed to the verb "hydrate") just means that you turn a JavaBean
 * into an object.
 * 
 * 
 */
public interface ParseModelHydrator {
    /**
     * Determines whether a parseModelHydrator class handles the conversion from node
     * to {@link ParseModel}.
     * 
     * @param parent
     *            The previously created parseModel for the parent node.
     * @param node
     *            The portable expression tree node to build from that portable expression tree
     *            node. This is the expression fragment. Must not be null.
     * @return True, if the {@link ParseModelHydrator} handles the current {@link TreeModelConversion} and the
     *         parent.
     */
    boolean handles(@Nullable TreeModelConversion parent, @Nonnull Tree node);

    /**
     * Creates a {@link ParseModel} tree that represents the portableExpression expression
     * tree node provided by {@code node}.<br>
     * The portableExpression tree node is the 'model' of the node.
     * 
     * @param parent
     *            The previously created parseModel for the parent node.
     * @param node
     *            The portable expression tree node to build from that portable expression tree
     *            node. This is the expression fragment. Must not be null.
     * @return The newly created parse model for the expression fragment.
     */
    EagerParseModel build(@Nullable TreeModelConversion parent, @Nonnull Tree node, ParseModelDetailsVisitor[] onNodeCreation);
}
