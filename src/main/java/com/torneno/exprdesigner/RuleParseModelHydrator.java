/*
 * Turns a rule or system rule call in an expression tree into a keyworded parse model node whose
 * children are the call's parameters. handles decides which call nodes qualify and runs the rule
 * call validator on them. build0 calls handles again as a precondition, then sets subtype, domain,
 * name, surrounding tokens and path before passing the builder to hydrateChildren. hydrateChildren
 * builds one child per parameter name in model order through a RuleParamHydrator. It then moves
 * whitespace so the parentheses keep their spacing when model order differs from source order, and
 * finally checks keyworded calls for keywords outside the signature.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Tree;
import com.torneno.exprdesigner.exception.InvalidParameterException;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.torneno.exprdesigner.validation.NodeValidator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import java.util.ArrayList;
import java.util.List;

public class RuleParseModelHydrator extends BaseParseModelHydrator {
    /**
     * One token service shared by all instances; hydrateChildren uses it to move whitespace tokens
     * between child models.
     */
    private static final ExpressionTokensService TOKENS_SERVICE = ExpressionTokensService.service();
    /**
     * Built once from the documentation reader and applied to every node that handles recognises
     * as a rule call.
     */
    private final NodeValidator ruleCallValidator;
    /**
     * Handed to each RuleParamHydrator created for a node's children.
     */
    private final ArtificialParseModelGenerator nodeGenerator;

    /**
     * Builds the node generator from the same documentation reader, so both read one set of
     * documentation.
     */
    public RuleParseModelHydrator(ExpressionDocumentationReader docReader) {
        this(docReader, new ArtificialParseModelGenerator(docReader));
    }

    public RuleParseModelHydrator(ExpressionDocumentationReader docReader,
            ArtificialParseModelGenerator nodeGenerator) {
        super(docReader);
        this.nodeGenerator = nodeGenerator;
        ruleCallValidator = NodeValidator.FACTORY.createRuleCallValidator(docReader);
    }

    @Override
    public boolean handles(TreeModelConversion parent, Tree node) {
        TreeNodeReader nodeReader = TreeNodeReader.create(node);
        // Exclusions come first: handles returns false for a local variable declaration, a node
        // with a deferred argument and a plain variable.
        if (isNodeLocalVariableDeclaration(parent, node)) {
            return false;
        }
        if (nodeReader.hasDeferredArgument()) {
            return false;
        }
        if (nodeReader.isVariable()) {
            return false;
        }
        // A name that is also a system function is handled only when written with the rule domain
        // or when it names a user rule. With the sys domain, or with no domain and no matching
        // user rule, handles returns false.
        if (isFunctionInSysDomain(nodeReader.getNodeName())) {
            if (nodeReader.hasDomain(Domain.SYS)) {
                return false;
            }
            if (!nodeReader.hasDomain(Domain.RULE)
                    && !isUserRule(nodeReader)) {
                return false;
            }
        }
        // A node counts as a rule call when the reader marks it as an explicit freeform rule type
        // or call, or when isRule accepts it; the validator sees every such node before the input
        // check below.
        if (isRuleCall(node, nodeReader)) {
            ruleCallValidator.validate(nodeReader);
            // The domain written on the call decides which signature hasInputs checks; with no
            // domain the node itself is passed instead.
            if (nodeReader.hasDomain(Domain.RULE)) {
                return hasInputs(nodeReader, Domain.RULE);
            } else if (nodeReader.hasDomain(Domain.SYS)) {
                return hasInputs(nodeReader, Domain.SYS);
            } else {
                return hasInputs(node);
            }
        }
        return false;
    }

    private boolean isRuleCall(Tree node, TreeNodeReader nodeReader) {
        return nodeReader.isExplicitFreeformRuleType()
                || nodeReader.isExplicitFreeformRuleCall()
                || isRule(node);
    }

    @Override
    public EagerParseModel build0(TreeModelConversion parent, Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
        // Reruns handles, so the rule call validator runs again for every built node, and a node
        // that handles rejects fails with IllegalArgumentException.
        Preconditions.checkArgument(handles(parent, node), "Precondition failure: handles(parent, node) was false.");
        TreeNodeReader nodeReader = TreeNodeReader.create(node);
        String ruleName = nodeReader.getNodeName();
        ParseModelNodeSubtype subtype = getSubtype(nodeReader);
        EagerParseModel.Builder result = EagerParseModel.Builder.create(ParseModelNodeType.KEYWORDED, subtype);
        // The domain is copied only when it is written in the source; an undomained call leaves
        // the builder's domain as created.
        if (nodeReader.hasDomain(Domain.SYS)) {
            result.setDomain(Domain.SYS);
        } else if (nodeReader.hasDomain(Domain.RULE)) {
            result.setDomain(Domain.RULE);
        }
        result.setUnlimitedType(UnlimitedParameterPosition.NONE);
        result.setName(ruleName);
        // The tokens before the call, including any assignment, and both parenthesis token groups
        // stay on this node, apart from the children.
        result.addTokens(nodeReader.getPrependedTokensWithAssignment());
        result.addTokens(nodeReader.getInvocationOpenParenTokens());
        result.addTokens(nodeReader.getInvocationCloseParenTokens());
        result.setPath(getChildPath(parent, node));
        // Children come last because hydrateChildren builds its context from a snapshot of this
        // builder, which needs subtype, name and domain already in place.
        hydrateChildren(node, result, onNodeCreation);
        return result.build();
    }

    /**
     * An explicit sys domain wins, then an explicit rule domain. An undomained name that is a user
     * rule becomes RULE, and any other undomained call defaults to SYSTEMRULE.
     */
    private static ParseModelNodeSubtype getSubtype(TreeNodeReader nodeReader) {
        if (nodeReader.hasDomain(Domain.SYS)) {
            return ParseModelNodeSubtype.SYSTEMRULE;
        } else if (nodeReader.hasDomain(Domain.RULE)) {
            return ParseModelNodeSubtype.RULE;
        } else if (isUserRule(nodeReader)) {
            return ParseModelNodeSubtype.RULE;
        }
        return ParseModelNodeSubtype.SYSTEMRULE;
    }

    private static boolean isUserRule(TreeNodeReader nodeReader) {
        // The lookup gets the lowercased name, so differently cased spellings of one name give the
        // same answer; a sys-domained call is never a user rule.
        String lowercaseRuleName = nodeReader.getNodeName().toLowerCase();
        return !nodeReader.hasDomain(Domain.SYS) && ExpressionDocumentationReader.isUserRule(lowercaseRuleName);
    }

    @VisibleForTesting
    void hydrateChildren(Tree node, EagerParseModel.Builder builder, ParseModelDetailsVisitor[] onNodeCreation) {
        // The context wraps a build of the builder as it stands, still without children, and is
        // what tells getParamNames and the child hydrator whether this node is a system rule.
        TreeModelConversion context = new TreeModelConversion(builder.build(), node);
        TreeNodeReader reader = TreeNodeReader.create(node);
        RuleParamHydrator childHydrator = getChildHydrator(context);
        // Parameter names come in model order, which for listed system rules may differ from the
        // order in which the arguments are written.
        String[] paramNames = getParamNames(context, reader);
        EagerParseModel expressionLastChild = null;
        EagerParseModel modelLastChild = null;
        EagerParseModel expressionFirstChild = null;
        EagerParseModel modelFirstChild = null;
        // First and last children are tracked twice: by source position (starting at MAX_VALUE and
        // -1 so the first real child replaces both) and by model order. Generated children are
        // left out of both.
        int indexOfFirstChild = Integer.MAX_VALUE;
        int indexOfLastChild = -1;
        for (int i = 0; i < paramNames.length; i++) {
            String paramName = paramNames[i];
            Tree child = getChildForKeyword(reader, paramName);
            EagerParseModel childModel = childHydrator.buildChild(paramName, child, onNodeCreation);

            //Add child model. Match parameters for system rules that are defined out of order
            builder.addChild(paramName, childModel);

            //Check last child
            if (!childModel.isGenerated()) {
                // The index is the child's position in the source, so an argument written out of
                // signature order is ranked by where it actually appears.
                int indexOfCurrentChild = reader.getIndexForChild(child);
                if (indexOfCurrentChild > indexOfLastChild) {
                    expressionLastChild = childModel;
                    indexOfLastChild = indexOfCurrentChild;
                }
                if (indexOfCurrentChild < indexOfFirstChild) {
                    expressionFirstChild = childModel;
                    indexOfFirstChild = indexOfCurrentChild;
                }
                if (modelFirstChild == null) {
                    modelFirstChild = childModel;
                }
                modelLastChild = childModel;
            }
        }

        // Example: a call written with value before label but modelled as label, value has value
        // first and label last in the source, while the model has label first and value last. The
        // appended whitespace of label (source) then moves to value (target), so the spacing
        // before the close parenthesis stays at the end of the model.
        if (expressionLastChild != null && modelLastChild != null && expressionLastChild != modelLastChild) {
            TOKENS_SERVICE.moveAppendedWhitespace(expressionLastChild.getAppendedTokens(),
                    modelLastChild.getAppendedTokens());
        }

        // Likewise in a one-line call, the leading whitespace of the child first in the expression
        // and of the child now first in the model are exchanged, so the open parenthesis keeps the
        // whitespace it had. Multi-line calls are left as they are.
        if (expressionFirstChild != modelFirstChild && !node.toString().contains("\n")) {
            // separator holds the model-first child's leading whitespace for a moment. Once the
            // expression-first child's whitespace has moved to the model-first child, the saved
            // whitespace goes to the front of the expression-first child.
            List<String> separator = new ArrayList<>();
            TOKENS_SERVICE.moveTokensByQuery(modelFirstChild.getPrependedTokens(), false, separator, false,
                    ParseModelUtils.IS_WHITESPACE);
            TOKENS_SERVICE.moveTokensByQuery(expressionFirstChild.getPrependedTokens(), false,
                    modelFirstChild.getPrependedTokens(), false, ParseModelUtils.IS_WHITESPACE);
            expressionFirstChild.getPrependedTokens().addAll(0, separator);
        }

        // Only keyworded calls are checked, because positional arguments carry no keyword that
        // could fall outside the signature.
        if (reader.hasExplicitKeywords()) {
            validateParameters(reader, context.getSubtype());
        }
    }

    private String[] getParamNames(TreeModelConversion context, TreeNodeReader reader) {
        String[] paramNames = new String[]{};
        if (context.isSystemRule()) {
            paramNames = reader.getAllNodeKeywords(docReader, Domain.SYS);
            //Parameters of listed system rules are reordered only when the call uses keywords
            //or has no arguments at all
            boolean isKeywordedOrNoParams = reader.hasExplicitKeywords() || !reader.hasChildren();
            // Reordering needs both the name in SystemRuleParameterOrdering's list, matched
            // ignoring case, and a keyworded or empty call. A positional call keeps the documented
            // order, since that order is what binds its arguments.
            if (SystemRuleParameterOrdering.shouldReorderParameters(reader.getNodeName()) && isKeywordedOrNoParams) {
                paramNames = reorderParameters(paramNames);
            }
        } else {
            paramNames = reader.getAllNodeKeywords(docReader, Domain.RULE);
        }
        return paramNames;
    }

    @VisibleForTesting
    protected String[] reorderParameters(String[] parameters) {
        return SystemRuleParameterOrdering.reorderParameters(parameters);
    }

    private Tree getChildForKeyword(TreeNodeReader reader, String paramName) {
        // A keyworded call finds the child by the keyword written in the source. A positional call
        // has none, so the lookup is given the full documented keyword list to place paramName.
        if (reader.hasExplicitKeywords()) {
            return reader.getChildForKeyword(paramName);
        }

        String[] keywords = reader.getAllNodeKeywords(docReader);
        return reader.getChildForKeyword(paramName, keywords);
    }

    private RuleParamHydrator getChildHydrator(TreeModelConversion context) {
        return new RuleParamHydrator(docReader, nodeGenerator, context);
    }

    /**
     * Any keyword outside the signature for this subtype stops hydration with
     * InvalidParameterException, which receives all such keywords at once.
     */
    private void validateParameters(TreeNodeReader reader, ParseModelNodeSubtype subtype) {
        String[] nonSignatureKeywords = reader.getNonSignatureKeywords(docReader, subtype);
        if (nonSignatureKeywords.length > 0) {
            throw new InvalidParameterException(reader, nonSignatureKeywords);
        }
    }
}
