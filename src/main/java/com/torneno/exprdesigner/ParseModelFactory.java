package com.torneno.exprdesigner;

import com.torneno.core.expr.Parse;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that can convert from a {@link Parse} tree to an {@link EagerParseModel}
 * 
 * 
 */
public interface ParseModelFactory extends ParseModelHydratorContainer {
    /**
     * Shared instance. The real factory and its hydrators are built only when one of its methods
     * is first called, not when this interface loads.
     */
    final static ParseModelFactory FACTORY = new LazyParseModelFactory();

    /**
     * Parses the expression, then creates a tree of {@link ParseModel} objects from the expression
     * 
     * @param expression
     *            The expression to parse. Must not be null, but can be blank.
     * @return The root of the newly created tree of parse model objects
     * @throws ScriptException
     *             if the expression cannot be parsed
     */
    default EagerParseModel createModelFromExpression (@Nonnull String expression, ParseModelDetailsVisitor... onNodeCreation)
            throws ScriptException {
        // Only null is rejected here. A blank expression is still handed to the parser.
        Preconditions.checkNotNull(expression, "expression must not be null");
        Parse parse = ParseFactory.createForDesignTime(expression);
        return createModel(parse, onNodeCreation);
    }

    /**
     * Converts the parse tree into the associated parse model tree object
     * 
     * @param parse
     *            The parsed expression. Must not be null
     * @return The root of the newly created tree of parse model objects
     */
    EagerParseModel createModel (@Nonnull Parse parse, ParseModelDetailsVisitor... onNodeCreation);

    /**
     * Delegates to a {@link ParseModelFactoryImpl} that is created on first use, with double-checked locking.
     */
    public static final class LazyParseModelFactory implements ParseModelFactory {
        private volatile ParseModelFactory instance;

        /**
         * Private, so FACTORY is the only instance of this class.
         */
        private LazyParseModelFactory() {
        }

        @Override
        public EagerParseModel createModel (@Nonnull Parse parse, ParseModelDetailsVisitor... onNodeCreation) {
            return getInstance().createModel(parse, onNodeCreation);
        }

        @Override
        public ParseModelHydrator getHydratorForNode (@Nullable TreeModelConversion parent,
                @Nonnull Tree node) {
            return getInstance().getHydratorForNode(parent, node);
        }

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * building a factory.
         */
        private ParseModelFactory getInstance () {
            if (instance == null) {
                synchronized (this) {
                    if (instance == null) {
                        instance = new ParseModelFactoryImpl();
                    }
                }
            }
            return instance;
        }
    }
}
