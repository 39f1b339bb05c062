package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.common.util.ToStringDeferrer;
import com.torneno.core.expr.Lex;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Handles ADD_ABOVE and ADD_BELOW. It inserts a node next to the node at a path and fixes up
 * indentation and whitespace. For a generated list parent it also adds braces.
 */
public class UpdateParseModelAddStrategy extends UpdateParseModelStrategy.BaseUpdateParseModelStrategy {

    private static final String PARENT_PATH_IS_INVALID = "Could not get parent. Path to parent is invalid: %s";
    private static final String BAD_PATH_ARGUMENT = "Parameter path should not be null when rootParseModel is not empty.";
    private static final String INVALID_OPERATION = "Invalid UpdateParseModelOperation for UpdateParseModelAddStrategy: %s";

    private static final int EMPTY_INDEX = 0;
    private static final String OPEN_BRACE = Lex.Token.OPEN_BRACE.getText();
    private static final String CLOSE_BRACE = Lex.Token.CLOSE_BRACE.getText();

    private static volatile ExpressionTokensService tokensService = null;

    /**
     * Add node {@code nodeToAdd} to the given {@code rootParseModel}
     * based on the provided path and {@code operation}
     *
     * <p>Logic for replacing a generated node (dummy):
     * If the destination node is a generated node, than use
     * {@code ParseModel#replaceChild} in order to replace the new node
     * instead of inserting
     *
     * <p>TODO: <em>Figure out why the location matters?</em>
     * In the case that the destination node is a location-specific
     * generated node, we should probably refactor
     * {@code ParseModel#replaceChild} in order to place it in
     * the correct location, and this class would always use it.
     *
     * @param parameters list of parametes needed for UpdateParseModelAddStrategy:
     *           {@code operation} The operation to apply,
     *           adding above the node at {@code path} or below
     *            it based on the value
     *           {@code path} The path leading to the node relative the {@code rootParseModel}
     *           {@code rootParseModel} The {@code ParseModel} root to add to.
     *           {@code updateNode} The {@code ParseModel} node to add.
     * @return The modified {@code ParseModel} root with
     *              {@code nodeToAdd} added to it.
     */
    @Override
    public EagerParseModel updateParseModel(UpdateParseModelParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters input must not be null.");
        UpdateParseModelOperation operation = parameters.getOperation();
        EagerParseModel relativeRoot = parameters.getRootNode();
        Object[] relativePath = parameters.getPath();
        EagerParseModel addedNode = parameters.getUpdateNode();

        // With no root, the added node becomes the whole result. No path or operation check is
        // made.
        if (relativeRoot == null) {
            return addedNode;
        }

        // With nothing to add, the root is returned unchanged, again without argument checks.
        if (addedNode == null) {
            return relativeRoot;
        }

        // The path from the parameters is never null, only empty, so an empty path is what this
        // rejects.
        checkAddStrategyArguments(operation, relativePath);
        Object[] relativeRootPath = relativeRoot.getPath();
        /**
         * Adding relativePath to the root node path to get full path
         * of the node.
         */
        Object[] fullPath = ArrayUtils.addAll(relativeRootPath, relativePath);
        Object[] relativeParentPath = ParseModelUtils.getParentPath(relativePath);
        EagerParseModel parent = relativeRoot.getSubParseModel(relativeParentPath);

        // The message names the parent path relative to the whole model, and Guava formats it only
        // when the check fails.
        Preconditions.checkArgument(parent != null, PARENT_PATH_IS_INVALID, ToStringDeferrer.defer(ParseModelUtils
                .getParentPath(fullPath)));

        /**
         * Object destinationPath - relative path of the index of the destination node.
         * Object fullDestinationPath - added relativeRootPath to the DestinationPath
         *       so that the path is relative to the main parse model root
         */
        Object[] relativeDestinationPath = getDestinationPath(relativePath, operation, parent);
        // Example: a root path [2, 1] and a relative destination [3] give [2, 1, 3].
        Object[] fullDestinationPath = ArrayUtils.addAll(relativeRootPath, relativeDestinationPath);
        /**
         * We need to update the path of the node so that the node being added include the path of the parent as well.
         * This will ensure the node is being added in the correct position.
         */
        addedNode.prependParseModelPath(fullDestinationPath);
        /**
         * Pivot Node is the node that was first chosen (and not the node by which the index
         * was updated). This is useful for getting information about the elementName, or for
         * determining transition between unlimited arguments
         */
        EagerParseModel pivotNode = relativeRoot.getSubParseModel(relativePath);
        // This may return a copy (for literals), so the result must replace addedNode before it is
        // indented or inserted.
        addedNode = configureAddedNode(addedNode, parent, pivotNode);

        // Measured before insertion, since after insertChild the parent is never empty.
        boolean isOnlyChild = false;
        if (parent != null) {
            boolean isLastChild = false;
            List<EagerParseModel> children = parent.getChildren();
            isOnlyChild = children.isEmpty();

            if (isOnlyChild) {
                isLastChild = true;
            } else {
                /**
                 * The added node becomes the last child when it is added below the parent's last child.
                 */
                int pivotIndex = children.indexOf(pivotNode);
                // indexOf gives -1 when the pivot is not a child, so the node is then not treated
                // as last. ADD_ABOVE is last only in an empty parent.
                isLastChild = pivotIndex == children.size() - 1 && operation == UpdateParseModelOperation.ADD_BELOW;
            }
            // Indentation is set before insertion, based on whether the node will end the list.
            indentNewNode(parent, addedNode, isLastChild);
        }

        // Read before inserting: a generated node here is replaced, and anything else is shifted
        // along.
        EagerParseModel nodeAtDestination = relativeRoot.getSubParseModel(relativeDestinationPath);
        insertNode(addedNode, parent, fullDestinationPath, nodeAtDestination);

        // Runs after insertion, so the list already holds the new node when it loses its generated
        // flag and gains braces.
        if (parent.isGenerated() && parent.isList()) {
            configureGeneratedListParent(relativeRoot, parent, relativeParentPath);
            addAppendedTokensToChild(parent, addedNode);
        }

        /**
         * If the node was added as the new last child of a positional parent that already had children,
         * move the trailing whitespace of the previous last child over to it.
         */

        if (parent != null && parent.isPositional() && parent.isLastChild(addedNode) && !isOnlyChild) {
            // Relies on insertion having already happened, since only then is the added node the
            // last child.
            handleLastChildAdditionAppendedWhitespace(parent, addedNode);
        }

        return relativeRoot;
    }

    /**
     * Operation must be ADD_ABOVE or ADD_BELOW. operation.getName() is evaluated for the message,
     * so operation must also be non-null. The path needs at least one token.
     */
    private void checkAddStrategyArguments(UpdateParseModelOperation operation, Object[] path) {
        Preconditions.checkArgument(UpdateParseModelOperation.ADD_ABOVE.equals(operation)
                || UpdateParseModelOperation.ADD_BELOW.equals(operation), INVALID_OPERATION, operation.getName());

        /**
         * Forbid the path from being null when the rootNode is not empty for create (new node) operation to re-enforce code robustness
         */
        Preconditions.checkArgument(path != null && path.length > 0, BAD_PATH_ARGUMENT);
    }

    /**
     * Double-checked lazy lookup. The volatile field makes the instance set by one thread visible
     * to others.
     */
    private static ExpressionTokensService getTokensService() {
        if (tokensService == null) {
            synchronized(UpdateParseModelAddStrategy.class) {
                if (tokensService == null) {
                    tokensService = ExpressionTokensService.service();
                }
            }
        }

        return tokensService;
    }

    /**
     * Moves trailing whitespace from the child before the added one onto the added node. With
     * fewer than two non-generated children nothing moves.
     */
    private static void handleLastChildAdditionAppendedWhitespace(EagerParseModel parent, EagerParseModel addedNode) {
        List<EagerParseModel> children = parent.getNonGeneratedChildren();
        if (children.size() > 1) {
            getTokensService().moveAppendedWhitespace(children.get(children.size() - 2).getAppendedTokens(), addedNode.getAppendedTokens());
        }
    }

    /**
     * Provide information for newly added node to be put in the proper place, which is given by {@code parent}.
     * Set {@code added}'s element name.
     * In case {@code pivot}, which is selected for {@code added} to be added next to, is an unlimited parameter,
     * {@code added} is set to be unlimited too.
     * In case {@code added} is a literal, it is copied with the literal subtype given by the parent.
     * @return The new node
     */
    private static EagerParseModel configureAddedNode(EagerParseModel added, EagerParseModel parent, EagerParseModel pivot) {
        // Only turns the flag on; a node added beside a limited parameter keeps its own setting.
        if (pivot != null && pivot.isUnlimitedParam()) {
            added.setIsUnlimitedParam(true);
        }
        String elementName = ParseModelUtils.getElementName(parent, pivot);

        added.setElementName(elementName);
        added.setElementTypeByParent(parent);

        if (added.isLiteral()) {
            ParseModelNodeSubtype subtype = ParseModelUtils.getLiteralSubtype(parent, added, elementName);
            // copy yields a new object, so callers must insert the returned node, not the
            // argument.
            added = added.copy(subtype);
        }

        return added;
    }

    private static void insertNode(EagerParseModel added, EagerParseModel parent, Object[] path, EagerParseModel nodeAtDestination) {
        // A generated placeholder at the destination is overwritten in place. Otherwise the node
        // is inserted and later children move down.
        boolean shouldReplaceDestination = nodeAtDestination != null && nodeAtDestination.isGenerated();

        if (shouldReplaceDestination) {
            parent.replaceChild(added, path);
        } else {
            parent.insertChild(added, path);
        }
    }

    /**
     * Turns a generated (dummy) list parent into a regular list: it is no longer generated, its value is cleared
     * and it is wrapped in curly braces. If it has a grandparent, keyword tokens, indentation and trailing
     * whitespace are set up relative to that grandparent.
     */
    private static void configureGeneratedListParent(EagerParseModel root, EagerParseModel list, Object[] parentPath) {

        list.setIsGenerated(false);
        list.setValue(null);
        // The closing brace goes on the appended tokens; the opening brace is added to the
        // prepended tokens at the end, wrapping the list.
        list.getAppendedTokens().add(CLOSE_BRACE);

        // An empty parent path means the list is the relative root, so there is no grandparent to
        // adjust.
        if (parentPath.length > EMPTY_INDEX) {
            EagerParseModel grandParent = root.getSubParseModel(ParseModelUtils.getParentPath(parentPath));

            if (grandParent.isKeyworded()) {
                addKeywordTokens(list, false);
            }

            // The grandparent must not itself be a list.
            Assume.that(!grandParent.isList());
            indentNewNode(grandParent, list, true);

            if (grandParent.isLastChild(list)) {
                handleLastChildAdditionAppendedWhitespace(grandParent, list);
            }

            // A lone non-generated child gets trailing whitespace of its own.
            if (grandParent.getNonGeneratedChildren().size() == 1) {
                addTrailingWhitespaceForOnlyChild(grandParent, list, NOT_CLOSE_PAREN_QUERY);
            }
        }

        list.getPrependedTokens().add(OPEN_BRACE);
    }
    /**
     * Given a path, return the destination path (a copy of {@code path}), where the last token
     * is an {@code Integer} index. The path itself is returned if lastToken is a keyworded token.
     * @param path A clean path relative to {@code rootNode}
     * @param operation The operation to apply to the node at {@code path}.
     */
    private static Object[] getDestinationPath(Object[] path, UpdateParseModelOperation operation, EagerParseModel parent) {
        // Keyworded paths are returned as is, not copied.
        Object lastToken = ParseModelUtils.getLastPathToken(path);
        if (ParseModelUtils.isKeywordedPathToken(lastToken)) {
           return path;
        }

        // A non-keyworded last token must be an Integer; anything else throws ClassCastException.
        int lastTokenInt = (Integer) lastToken;
        Object[] newPath = Arrays.copyOf(path, path.length);

        switch(operation) {
        case ADD_ABOVE:
            // Indices start at 1, and inserting at the pivot's index pushes the pivot down.
            // Example: [4, 3] stays [4, 3], and an index of 0 or 1 becomes 1.
            if (lastTokenInt > 1) {
                return newPath;
            }
            newPath[path.length - 1] = 1;
            return newPath;

        case ADD_BELOW:
            // Example: [4, 3] becomes [4, 4], right after the pivot, and an index of 0 becomes 1.
            if (lastTokenInt > 0) {
                // If the parent's last child is a generated node, add the new node at the same index instead of increasing it by 1
                if (parent.getChildren() != null && parent.getChildren().size() == lastTokenInt && parent.getChildren().get(lastTokenInt - 1).isGenerated()) {
                    // Example: with three children, the third generated, and index 3, the path
                    // keeps 3 so insertNode replaces that generated node.
                    newPath[path.length - 1] = lastToken;
                    return newPath;
                }
                newPath[path.length - 1] = ++lastTokenInt;
                return newPath;
            }
            newPath[path.length - 1] = 1;

            return newPath;

        default:
            // Reached only for operations other than ADD_ABOVE and ADD_BELOW.
            throw new IllegalArgumentException(String.format(INVALID_OPERATION, operation.getName()));
        }
    }
}
