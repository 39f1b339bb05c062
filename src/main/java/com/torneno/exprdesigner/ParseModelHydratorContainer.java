package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Maps a tree node, with its optional parent model, to the hydrator that builds it.
 * ParseModelFactory extends this, so FACTORY answers these lookups too.
 */
public interface ParseModelHydratorContainer {
    /**
     * 
     * Gets the hydrator appropriate to generate a parseModel for the given parent and node
     * 
     * @param parent
     *            The previously created parseModel for the parent node. Generally, parent is used when
     *            the conversion process needs to do presentation specific formatting. For example,
     *            lookapped functions and string literals.
     * @param node
     *            The portable expression tree node to for which to get a hydrator, based on that portable expression
     *            tree node. This is the expression fragment.
     * @return a hydrator instance appropriate to use with the given parent and node
     */
    ParseModelHydrator getHydratorForNode(@Nullable TreeModelConversion parent, @Nonnull Tree node);
}
