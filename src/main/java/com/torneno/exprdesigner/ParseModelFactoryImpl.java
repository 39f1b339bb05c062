package com.torneno.exprdesigner;

import com.torneno.core.expr.Parse;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.ListAtIndices;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.Neg;
import com.torneno.core.expr.tree.Select;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.Variable;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that can convert from a {@link Parse} tree to an {@link EagerParseModel}
 * 
 * 
 */
public class ParseModelFactoryImpl implements ParseModelFactory {

    private static final String PARAMETER_NOT_NULL = "\"%s\" parameter should not be null.";

    /**
     * These lists hold canonical names, which are compared with each class on the node's
     * superclass chain. FunctionCall sits in the literal, function and rule lists, so the check
     * order in getHydratorForNode decides which hydrator it gets.
     */
    private final List<String> RULE_HANDLED_CLASSES = Arrays.asList(
            FreeformRule.class.getCanonicalName(), FunctionCall.class.getCanonicalName());
    private final List<String> LITERAL_HANDLED_CLASSES = Arrays.asList(
            FunctionCall.class.getCanonicalName(), Literal.class.getCanonicalName(),
            Neg.class.getCanonicalName());
    private final List<String> LIST_HANDLED_CLASSES = Arrays.asList(ListAtIndices.class.getCanonicalName());
    private final List<String> FUNCTION_HANDLED_CLASSES = Arrays.asList(FunctionCall.class.getCanonicalName(),
            SpecialFunction.class.getCanonicalName());
    private final List<String> SELECTION_HANDLED_CLASSES = Arrays.asList(Variable.class.getCanonicalName(),
            Select.class.getCanonicalName());

    private ParseModelHydrator ruleHydrator;
    private ParseModelHydrator literalHydrator;
    private ParseModelHydrator listHydrator;
    private ParseModelHydrator functionHydrator;
    private ParseModelHydrator selectionHydrator;
    private ExpressionDocumentationReader docService;
    private ExpressionNodeModelHydrator defaultHydrator;

    /**
     * Creates a factory that uses the default ExpressionDocumentationReader.
     */
    ParseModelFactoryImpl() {
        this(ExpressionDocumentationReader.getExpressionDocumentationReader());
    }

    /**
     * Creates a factory with the given documentation reader and a default node generator.
     * 
     * @param docService
     *            The documentation reader used by the hydrators.
     */
    ParseModelFactoryImpl(ExpressionDocumentationReader docService) {
        this(docService, new ArtificialParseModelGenerator(docService));
    }

    /**
     * Most nearly fully customizable constructor.
     * 
     * @param docService
     *            The documentation reader used by the hydrators. Must not be null.
     * @param nodeGenerator
     *            The generator for artificial parse model nodes. Must not be null.
     */
    @VisibleForTesting
    ParseModelFactoryImpl(ExpressionDocumentationReader docService, ArtificialParseModelGenerator nodeGenerator) {
        // docService is assigned before initializeHydrators runs, so the default hydrator it
        // creates gets a non-null reader.
        Preconditions.checkNotNull(nodeGenerator, "Parameter nodeGenerator should not be null.");
        this.docService = Preconditions.checkNotNull(docService, "Parameter docService should not be null.");
        initializeHydrators(docService, nodeGenerator);
    }

    private void initializeHydrators (ExpressionDocumentationReader docService,
            ArtificialParseModelGenerator nodeGenerator) {
        this.ruleHydrator = new RuleParseModelHydrator(docService, nodeGenerator);
        this.literalHydrator = new LiteralParseModelHydrator(docService);
        this.listHydrator = new ListParseModelHydrator(docService);
        this.functionHydrator = new FunctionParseModelHydrator(docService, nodeGenerator);
        // This calls getDefaultHydrator, which creates the default hydrator now. Later fallbacks
        // return the same instance the selection hydrator was given.
        this.selectionHydrator = new SelectionNodeModelHydrator(getDefaultHydrator(), docService);
    }

    /**
     * @param parse
     *            The parsed expression. Must not be null.
     * @return The root of the newly created tree of parse model objects.
     * @throws NullPointerException
     *             if parse is null.
     */
    @Override
    public EagerParseModel createModel (Parse parse, ParseModelDetailsVisitor... onNodeCreation) {
        Preconditions.checkNotNull(parse, String.format(PARAMETER_NOT_NULL, "parse"));
        // The root node has no parent model, so null is passed as the parent both to the lookup
        // and to build.
        ParseModelHydrator hydrator = getHydratorForNode(null, parse.getParseTree());
        return hydrator.build(null, parse.getParseTree(), onNodeCreation);
    }

    @Override
    public ParseModelHydrator getHydratorForNode (@Nullable TreeModelConversion parent, @Nonnull Tree node) {
        Preconditions.checkNotNull(node, String.format(PARAMETER_NOT_NULL, "node"));
        // Walks from the node's own class up its superclasses. At each level the checks run in a
        // fixed order: literal, function, list, rule, selection. The first hydrator whose list
        // names the class and whose handles() accepts the node wins.
        Class<?> nodeClass = node.getClass();
        do {
            String canonicalName = nodeClass.getCanonicalName();

            if (shouldBeHandledAsLiteral(canonicalName, parent, node)) {
                return getLiteralHydrator();
            }
            if (shouldBeHandledAsFunction(canonicalName, parent, node)) {
                return getFunctionHydrator();
            }

            if (shouldBeHandledAsList(canonicalName, parent, node)) {
                return getListHydrator();
            }

            if (shouldBeHandledAsRule(canonicalName, parent, node)) {
                return getRuleHydrator();
            }

            if (shouldBeHandledAsSelection(canonicalName, parent, node)) {
                return getSelectionHydrator();
            }

            nodeClass = nodeClass.getSuperclass();
        } while (nodeClass != Tree.class.getSuperclass());

        // Reached when no class on the chain is listed, or when every listed hydrator declined the
        // node.
        return getDefaultHydrator();
    }

    private boolean shouldBeHandledAsLiteral (String name, @Nullable TreeModelConversion parent, Tree node) {
        // The name check runs first, so handles() is called only for listed classes. The same
        // pattern applies to the other shouldBeHandledAs checks.
        return LITERAL_HANDLED_CLASSES.contains(name) && getLiteralHydrator().handles(parent, node);
    }

    /**
     * @return the ParseModelHydrator instance to be used when creating a literal.
     */
    protected ParseModelHydrator getLiteralHydrator () {
        return literalHydrator;
    }

    private boolean shouldBeHandledAsFunction (String name, @Nullable TreeModelConversion parent, Tree node) {
        return FUNCTION_HANDLED_CLASSES.contains(name) && getFunctionHydrator().handles(parent, node);
    }

    /**
     * @return the ParseModelHydrator instance to be used when creating a function.
     */
    protected ParseModelHydrator getFunctionHydrator () {
        return functionHydrator;
    }

    private boolean shouldBeHandledAsList (String name, @Nullable TreeModelConversion parent, Tree node) {
        return LIST_HANDLED_CLASSES.contains(name) && getListHydrator().handles(parent, node);
    }

    /**
     * @return the ParseModelHydrator instance to be used when creating an array.
     */
    protected ParseModelHydrator getListHydrator () {
        return listHydrator;
    }

    private boolean shouldBeHandledAsRule (String name, @Nullable TreeModelConversion parent, Tree node) {
        return RULE_HANDLED_CLASSES.contains(name) && getRuleHydrator().handles(parent, node);
    }

    /**
     * @return the ParseModelHydrator instance to be used when creating a rule
     */
    protected ParseModelHydrator getRuleHydrator () {
        return ruleHydrator;
    }

    private boolean shouldBeHandledAsSelection (String canonicalName, TreeModelConversion parent, Tree node) {
        return SELECTION_HANDLED_CLASSES.contains(canonicalName) && getSelectionHydrator().handles(parent, node);
    }

    private ParseModelHydrator getSelectionHydrator () {
        return selectionHydrator;
    }

    /**
     * Gets a hydrator to be used if none of the others are applicable.
     * 
     * @return The Hydrator instance used when no other hydrators are applicable.
     */
    protected ParseModelHydrator getDefaultHydrator () {
        // No lock here. The first call happens during construction, from initializeHydrators.
        if (defaultHydrator == null) {
            defaultHydrator = new ExpressionNodeModelHydrator(docService);
        }
        return defaultHydrator;
    }

    /**
     * Gets the instance of the ExpressionDocumentationReader used by the factory.
     * 
     * @return The instance of the ExpressionDocumentationReader used by the factory.
     */
    protected ExpressionDocumentationReader getDocService () {
        return docService;
    }
}
