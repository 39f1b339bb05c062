/*
 * Decides whether a tree node is a function call this hydrator should model and, if so, builds a
 * positional parse model whose children are the call's arguments under their documented parameter
 * names. handles rejects non-calls, local variable declarations, calls with a deferred argument,
 * rule calls, and null or logical-constant functions, and it runs the function-call validator on
 * the nodes it keeps. build0 sets tokens, name, domain and path, then hydrateChildren picks one of
 * two mappings: a positional walk over the signature that can absorb extra trailing arguments for
 * unlimited functions, or a keyword lookup for ordinary ones. The documentation reader supplies
 * signatures, input types and unlimited-parameter facts throughout.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Postconditions;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Tree;
import com.torneno.exprdesigner.validation.NodeValidator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * Hydrates parse models for function calls, mapping the call's arguments onto the parameters
 * of the function's documented signature.
 */
public class FunctionParseModelHydrator extends BaseParseModelHydrator {
    /**
     * Passed to each FunctionParamHydrator so it can generate parameter models; the one-argument
     * constructor creates it from the same documentation reader.
     */
    private final ArtificialParseModelGenerator nodeGenerator;
    /**
     * Built once from the documentation reader; handles runs it on every call it accepts, before
     * returning its answer.
     */
    private final NodeValidator functionCallValidator;

    public FunctionParseModelHydrator(ExpressionDocumentationReader docReader) {
        this(docReader, new ArtificialParseModelGenerator(docReader));
    }

    public FunctionParseModelHydrator(ExpressionDocumentationReader docReader, ArtificialParseModelGenerator nodeGenerator) {
        super(docReader);
        this.nodeGenerator = nodeGenerator;
        functionCallValidator = NodeValidator.FACTORY.createFunctionCallValidator(docReader);
    }

    @Override
    public boolean handles(TreeModelConversion parent, Tree node) {
        Preconditions.checkNotNull(node,"Parameter node should not be null.");
        // Not function call or special function keyword
        if(!isFunctionCall(node) && !isSpecialFunction(node)) {
            return false;
        }
        // This function call is a locally-defined variable.
        if(isNodeLocalVariableDeclaration(parent, node)) {
            return false;
        }

        final TreeNodeReader nodeReader = TreeNodeReader.create(node);
        // Calls with a deferred argument are not handled here
        if (nodeReader.hasDeferredArgument()) {
            return false;
        }

        final Evaluable function = getCalledFunction(node);
        // System-domain functions are accepted outright after validation, without the signature
        // check that ordinary functions need below.
        if(nodeReader.hasDomain(Domain.SYS) && isFunctionInSysDomain(nodeReader.getNodeName())) {
            functionCallValidator.validate(nodeReader);
            return true;
        }

        // A call counts as a plain function only when it is not an explicit freeform rule call or
        // type, the resolved function is neither the null function nor a logical constant, and the
        // node is not a rule.
        final boolean isFunction = !(nodeReader.isExplicitFreeformRuleCall() || nodeReader.isExplicitFreeformRuleType())
                && !isNullFunction(function)
                && !isLogicalConstant(function)
                && !isRule(node);
        if (isFunction) {
            functionCallValidator.validate(nodeReader);
            // Validation runs even when the answer is false; the node is handled only if the
            // documentation lists parameters for this name, so a function with an empty signature
            // is not handled here.
            return docReader.hasParametersInSignature(ParseModelNodeSubtype.FUNCTION, nodeReader.getNodeName());
        }

        return false;
    }

    @Override
    public EagerParseModel build0(TreeModelConversion parent, Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
        Preconditions.checkNotNull(node,"Parameter node should not be null.");

        TreeNodeReader reader = TreeNodeReader.create(node);
        // Every function model carries FUNCTION; UNLIMITED is added only when the documentation
        // reports unlimited parameters for this domain and name.
        ParseModelNodeSubtype[] subtypes = { ParseModelNodeSubtype.FUNCTION };
        String functionName = reader.getNodeName();
        // Domain used for the documentation lookups; it defaults to FN when the node names no
        // callable domain.
        Domain functionDomain = getFunctionDomain(reader);
        if (docReader.functionHasUnlimitedParameters(functionDomain, functionName)) {
            subtypes = new ParseModelNodeSubtype[]{ParseModelNodeSubtype.FUNCTION, ParseModelNodeSubtype.UNLIMITED};
        }
        EagerParseModel.Builder result = EagerParseModel.Builder.create(ParseModelNodeType.POSITIONAL,
                subtypes);
        // Records where the unlimited parameter sits in the signature, as reported by the
        // documentation.
        result.setUnlimitedType(docReader.getUnlimitedParameterPosition(functionDomain, functionName));

        // Prepended tokens, including any assignment, are added first, followed by the open-paren
        // and then the close-paren tokens.
        result.addTokens(reader.getPrependedTokensWithAssignment());
        result.addTokens(reader.getInvocationOpenParenTokens());
        result.addTokens(reader.getInvocationCloseParenTokens());
        result.setName(reader.getNodeName());
        setDomainWhenAvailable(reader, result);
        result.setPath(getChildPath(parent, node));

        // Children are added last, after name, domain and path are set, because hydrateChildren
        // builds a snapshot of this builder to describe the parent.
        hydrateChildren(node, result, onNodeCreation);

        return Postconditions.ensureNotNull(result.build());
    }

    /**
     * Only FN and SYS are recorded; SYS is checked second, so it wins if the reader reports both,
     * and any other domain leaves the builder's domain unset.
     */
    private static void setDomainWhenAvailable(TreeNodeReader reader, EagerParseModel.Builder result) {
        if(reader.hasDomain(Domain.FN)) {
            result.setDomain(Domain.FN);
        }
        if(reader.hasDomain(Domain.SYS)) {
            result.setDomain(Domain.SYS);
        }
    }

    private static Domain getFunctionDomain(TreeNodeReader reader) {
        return (reader.hasCallableDomain()) ? reader.getCallableDomain() : Domain.FN;
    }

    @VisibleForTesting
    void hydrateChildren(final Tree node, final EagerParseModel.Builder nodeBuilder, ParseModelDetailsVisitor[] onNodeCreation) {
        Preconditions.checkNotNull(node,"Parameter node should not be null.");
        Preconditions.checkNotNull(nodeBuilder,"Parameter nodeBuilder should not be null.");

        // Builds a model from the builder as it stands, so the conversion sees the parent's name,
        // subtypes and domain before any child has been added.
        TreeModelConversion conversion = new TreeModelConversion(nodeBuilder.build(), node);
        FunctionParamHydrator childHydrator = getParameterHydrator(conversion);
        TreeNodeReader nodeReader = conversion.getNodeReader();

        if(conversion.isUnlimited()) {
            hydrateUnlimitedParameters(nodeBuilder, conversion.getTreeChildren(), childHydrator, nodeReader, onNodeCreation);
        } else {
            hydrateParameters(nodeBuilder, nodeReader, childHydrator, onNodeCreation);
        }
    }

    /**
     * Walks the documented signature in order, pairing each parameter name with the child at
     * paramIdx; after an unlimited parameter it keeps consuming the following children while they
     * are unlimited, all under the same name and input type. For example, with signature [a, b]
     * where b is unlimited and children [x, y1, y2] whose indexes 1 and 2 are unlimited: x becomes
     * a, y1 becomes b, then the inner loop adds y2 as another b and paramIdx ends at 3.
     */
    private void hydrateUnlimitedParameters(EagerParseModel.Builder builder, Tree[] children,
                                            FunctionParamHydrator paramHydrator, TreeNodeReader reader,
                                            ParseModelDetailsVisitor[] onNodeCreation) {
        String[] signatureNames = reader.getAllNodeKeywords(docReader, Domain.FN);
        String functionName = reader.getNodeName();
        int paramCount = reader.getTreeChildCount();

        int paramIdx = 0;
        for (int i = 0; i < signatureNames.length; i++) {
            String paramName = signatureNames[i];
            // Once the call's children run out, the index falls back to the signature position, so
            // the remaining parameters are still built, with getChild yielding null for any index
            // past the end of children.
            if (paramIdx >= paramCount) {
                paramIdx = i;
            }
            Tree treeChild = getChild(paramIdx, children);
            // Looked up in the node's callable domain, or FN, and reused for the extra unlimited
            // children below.
            Long typeId = docReader.getInputType(ParseModelNodeSubtype.FUNCTION, getFunctionDomain(reader), functionName, paramName);
            paramHydrator.setInputTypeForNode(treeChild, typeId);
            // Checked before paramIdx advances, so it describes the child just paired with this
            // parameter.
            boolean isUnlimitedParam = reader.isUnlimitedParam(docReader, paramIdx);
            EagerParseModel.Builder childBuilder = paramHydrator.buildChild(paramName, treeChild, onNodeCreation);
            paramIdx++;

            if(isUnlimitedParam) {
                childBuilder.markAsUnlimitedParam();
            }
            builder.addChild(childBuilder.build());

            // Add all unlimited argument children if they exist
            if(isUnlimitedParam) {
                // Stops at the end of the children or at the first child that is not an unlimited
                // parameter; each extra child is added under the same parameter name.
                while(paramIdx < children.length && reader.isUnlimitedParam(docReader, paramIdx)) {
                    paramHydrator.setInputTypeForNode(children[paramIdx], typeId);
                    builder.addChild(paramHydrator.buildChild(paramName, children[paramIdx], onNodeCreation).markAsUnlimitedParam().build());
                    paramIdx++;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the index is past the end of the array.
     */
    private static Tree getChild(int paramIndex, Tree[] treeChildren) {
        if(treeChildren.length > paramIndex) {
            return treeChildren[paramIndex];
        }
        return null;
    }

    /**
     * Used when the function has no unlimited parameters: every documented keyword gets exactly
     * one child model, built from whatever child the reader matches to that keyword.
     */
    private void hydrateParameters(EagerParseModel.Builder builder, TreeNodeReader reader,
                                   FunctionParamHydrator paramHydrator, ParseModelDetailsVisitor[] onNodeCreation) {
        String[] paramNames = reader.getAllNodeKeywords(docReader);

        for (String paramName : paramNames) {
            Tree childTree = reader.getChildForKeyword(paramName, paramNames);
            EagerParseModel childModel = paramHydrator.buildChild(paramName, childTree, onNodeCreation).build();
            builder.addChild(childModel);
        }
    }

    private FunctionParamHydrator getParameterHydrator(TreeModelConversion conversion) {
        return new FunctionParamHydrator(docReader, nodeGenerator, conversion);
    }

}
