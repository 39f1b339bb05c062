package com.torneno.exprdesigner;

import com.appian.core.base.Postconditions;
import com.torneno.common.util.ToStringDeferrer;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Handles DELETE. It removes an indexed child, or swaps in a generated null placeholder for a
 * keyed child or for a function parameter that must stay.
 */
public class UpdateParseModelDeleteStrategy implements UpdateParseModelStrategy {

    private static final String ID_KEY = "id";

    private static volatile ExpressionTokensService tokensService = null;
    private static volatile ArtificialParseModelGenerator artificialNodeGenerator = null;

    /**
     * Delete the node represented by {@code path} in the {@code ParseModel}
     * found in {@code rootNode} and return the modified {@code rootNode}
     *
     * @param parameters object with the following params
     * {@code rootNode} The {@code ParseModel} node(subtree) to delete from.
     *
     * {@code path} The path to the {@code ParseModel} node to delete.
     *
     * {@code operation} The operation to apply to the node at
     * {@code path}.
     *
     * @return The modified {@code ParseModel} root with
     *              {@code nodeToDelete} removed from it, or null if {@code path} is empty.
     */
    @Override
    public EagerParseModel updateParseModel(UpdateParseModelParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters input must not be null.");
        UpdateParseModelOperation operation = parameters.getOperation();
        EagerParseModel relativeRoot = parameters.getRootNode();
        Object[] relativePath = parameters.getPath();
        EagerParseModel newParseModel = parameters.getUpdateNode();

        // The presence of the id key in the details map of the deleted element
        // determines if the old node had an id. If it is absent, no need to create a new id.
        // If the old elem had id, a new id is created for the replacement.

        AppianScriptContext context = parameters.getContext();

        // getPath returns an empty array rather than null, so an empty path leads to the null
        // result below.
        if (relativePath != null && relativePath.length != 0) {
            Preconditions.checkNotNull(operation, "Invalid input parameter. UpdateParseModelOperation can't be empty.");
            // Operation must be DELETE. These checks run only for a non-empty path.
            Postconditions.ensure(UpdateParseModelOperation.DELETE.equals(operation),
                    "Invalid UpdateParseModelOperation for UpdateParseModelDeleteStrategy: %s", operation.getName());
            Preconditions.checkNotNull(relativeRoot, "Invalid input parameter. RootParseModel can't be empty.");

            EagerParseModel parent = ParseModelUtils.getParentSubModel(relativeRoot, relativePath);
            Object[] relativeRootPath = relativeRoot.getPath();
            Object[] fullPath = ArrayUtils.addAll(relativeRootPath, relativePath);
            // Both the parent and the target must exist.
            EagerParseModel nodeToDelete = relativeRoot.getSubParseModel(relativePath);

            Preconditions.checkNotNull(parent, "Invalid path to relative root node: %s", ToStringDeferrer.defer(relativeRootPath));
            Preconditions.checkNotNull(nodeToDelete, "Invalid path to delete node: %s", ToStringDeferrer.defer(fullPath));

            // Runs before removal, while the node is still last and the child before it sits at
            // size - 2 of the non-generated children.
            if (parent.isLastChild(nodeToDelete)) {
                handleLastChildDeletionAppendedWhitespace(parent, nodeToDelete);
            }

            // A parent that is neither indexed nor keyed is left unchanged.
            if (parent.childrenAccessibleByIndex()) {
                if (parent.isFunction()) {
                    handleDeleteFunctionParameter(relativeRoot, parent, nodeToDelete, relativePath, fullPath, context);
                } else { // Not a function: simply remove the child from the list
                    parent.removeChildFromList(fullPath);
                }
            } else if (parent.childrenAccessibleByKey()) {
                // Children accessed by key: replace the deleted node with a generated null placeholder
                Domain domain = parent.getDomain();

                // The placeholder keeps the deleted node's element name and uses the parent's
                // first subtype, so the parent must have at least one subtype.
                newParseModel = getArtificialNodeGenerator().createNullRuleInputBuilder(parent.getName(),
                    nodeToDelete.getElementName(), parent.getSubtypes().get(0), domain, fullPath,
                    getParseModelDetailsVisitors(nodeToDelete, context)).build();
                parent.replaceChild(newParseModel, fullPath);

            }

        } else {
            return null;
        }

        return relativeRoot;
    }

    private static ExpressionTokensService getTokensService() {
        if (tokensService == null) {
            synchronized(UpdateParseModelDeleteStrategy.class) {
                if (tokensService == null) {
                    tokensService = ExpressionTokensService.service();
                }
            }
        }

        return tokensService;
    }

    private static ArtificialParseModelGenerator getArtificialNodeGenerator() {
        if (artificialNodeGenerator == null) {
            synchronized(UpdateParseModelDeleteStrategy.class) {
                if (artificialNodeGenerator == null) {
                    // Built once, lazily, under the class lock.
                    artificialNodeGenerator = new ArtificialParseModelGenerator(ExpressionDocumentationReader.getExpressionDocumentationReader());
                }
            }
        }

        return artificialNodeGenerator;
    }
    /**
     * Moves the appended whitespace of the deleted last child over to the new last child.
     */
    private static void handleLastChildDeletionAppendedWhitespace(EagerParseModel parent, EagerParseModel nodeToDelete) {
        // Moves the deleted node's trailing whitespace to the child before it. This needs at least
        // two non-generated children.
        List<EagerParseModel> children = parent.getNonGeneratedChildren();
        if (children.size() > 1) {
            getTokensService().moveAppendedWhitespace(nodeToDelete.getAppendedTokens(), children.get(children.size() - 2).getAppendedTokens());
        }
    }
    /**
     * Deletes a function parameter. If other children share the deleted node's element name, the child is simply
     * removed. Otherwise, if the next parameter is not generated, the following parameters are moved to the left;
     * if the previous parameter is a non-generated unlimited parameter that shares its element name with other
     * children, the unlimited parameter value is removed; else the node is replaced with a generated null placeholder.
     */
    private void handleDeleteFunctionParameter(EagerParseModel root, EagerParseModel parent, EagerParseModel nodeToDelete, Object[] relativePath, Object[] fullPath, AppianScriptContext context) {
        /**
         * Simply remove the child (move others to the left) if it's not the only child with a given element name
         */
        if (!parent.isOnlyChildWithGivenElementName(nodeToDelete)) {
            // Other children share the element name, so one value can go without leaving the name
            // unrepresented.
            parent.removeChildFromList(fullPath);
        } else {

            // Neighbours are looked up by index relative to the root, and either may be null at
            // the ends of the list.
            EagerParseModel nextParameter = root.getSubParseModel(ParseModelUtils.getNextPathIndex(relativePath));
            EagerParseModel prevParameter = root.getSubParseModel(ParseModelUtils.getPreviousPathIndex(relativePath));

            /**
             * If the next parameter is not generated, that means that we're deleting a formal parameter. Instead of deleting,
             * move the rest of the parameters to the left.
             */
            if (nextParameter != null && !nextParameter.isGenerated()) {
                parent.moveParametersLeftFromPath(fullPath);
            } else if (prevParameter != null && prevParameter.isUnlimitedParam() && !parent.isOnlyChildWithGivenElementName(prevParameter) && !prevParameter.isGenerated()) {
                // The previous value of the same unlimited parameter is real and does not hold its
                // name alone, so this value can simply be removed.
                parent.removeUnlimitedParameterValue(fullPath);
            } else {
                Domain domain = parent.getDomain();

                EagerParseModel newParseModel = getArtificialNodeGenerator().createNullRuleInputBuilder(parent.getName(),
                    nodeToDelete.getElementName(), parent.getSubtypes().get(0), domain, fullPath,
                    getParseModelDetailsVisitors(nodeToDelete, context)).build();

                // Set explicitly because the null-input builder is not given this flag.
                newParseModel.setIsUnlimitedParam(nodeToDelete.isUnlimitedParam());
                parent.replaceChild(newParseModel, fullPath);
            }
        }
    }

    /**
     * Yields one id-generating visitor when the deleted node's details carry an id, otherwise
     * none.
     */
    private ParseModelDetailsVisitor[] getParseModelDetailsVisitors(ParseModel nodeToDelete, AppianScriptContext context) {
        Value<?> oldNodeId = nodeToDelete.getValueFromDetails(ID_KEY);

        if (Value.isNull(oldNodeId)) {
            return new ParseModelDetailsVisitor[0];
        }

        return new ParseModelDetailsVisitor[] { new IdGeneratingParseModelVisitor(context) };
    }
}
