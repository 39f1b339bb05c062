/*
 * Builds the parse-model child for one rule input of a rule call. When the call tree has no
 * argument for the input, the generator creates a placeholder null input under the parent's path.
 * Otherwise the existing argument subtree is built through the base hydrator and tagged as a rule
 * input, using the keyword read from the tree.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;
import com.google.common.base.Preconditions;

public class RuleParamHydrator extends BaseParamParseModelHydrator {

    private final ExpressionDocumentationReader docReader;
    private final ArtificialParseModelGenerator generator;

    public RuleParamHydrator(ExpressionDocumentationReader docReader, ArtificialParseModelGenerator generator, TreeModelConversion parent) {
        super(parent);
        this.docReader = docReader;
        this.generator = generator;
    }

    public EagerParseModel buildChild(String paramName, Tree child, ParseModelDetailsVisitor[] onNodeCreation) {
        EagerParseModel.Builder childBuilder;
        if (child == null) {
            childBuilder = generateRuleInputBuilder(paramName, onNodeCreation);
        } else {
            // For a present argument, the keyword found in the tree replaces the name passed in.
            paramName = parent.getNodeReader().getKeywordForChild(docReader, child);
            childBuilder = getRuleInputBuilder(child, paramName, onNodeCreation);
        }
        return childBuilder.build();
    }

    private EagerParseModel.Builder generateRuleInputBuilder(String ruleInputName,
            ParseModelDetailsVisitor[] onNodeCreation) {

        // The child path is the parent's path extended by the input name.
        Object[] childPath = ArtificialParseModelGenerator.makeChildPath(parent.getPath(), ruleInputName);
        return generator.createNullRuleInputBuilder(parent.getName(), ruleInputName, parent.getSubtype(),
                parent.getDomainOrDefault(), childPath, onNodeCreation);
    }

    private EagerParseModel.Builder getRuleInputBuilder(Tree ruleInput, String ruleInputName, ParseModelDetailsVisitor[] onNodeCreation) {
        Preconditions.checkNotNull(ruleInput, "Parameter child should not be null.");
        Preconditions.checkNotNull(ruleInputName, "Parameter keyword should not be null.");

        return getBuilder(ruleInput, onNodeCreation)
               .setElementType(ParseModelElementType.RULE_INPUT)
               .setElementName(ruleInputName);

    }
}
