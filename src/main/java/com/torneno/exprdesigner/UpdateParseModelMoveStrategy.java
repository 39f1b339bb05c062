package com.torneno.exprdesigner;

import com.appian.core.base.Postconditions;
import com.torneno.common.util.ToStringDeferrer;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.google.common.base.Preconditions;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * Handles MOVE_UP and MOVE_DOWN by swapping a list child with its neighbour, including element
 * names, indices and trailing whitespace.
 */
public class UpdateParseModelMoveStrategy implements UpdateParseModelStrategy {

    private static volatile ExpressionTokensService tokensService = null;

    /**
     * Swap the node at {@code path} in the {@code rootNode} (inside the {@code ParseModel})
     * to either be be swapped with the node above or the node below based on {@code operation}.
     *
     * @param parameters list of params for UpdateParseModelStrategy
     * {@code operation} The operation to apply,
     * moving the node with {@code path}
     * up or down based on the value
     *
     * {@code path} The initial path to the node relative the {@code rootNode}.
     *
     * {@code rootNode} The {@code ParseModel} root to move the node in.
     *
     * @return The modified {@code ParseModel} root which is
     *              the given {@code rootNode} after the node is moved.
     */
    @Override
    public EagerParseModel updateParseModel(UpdateParseModelParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters input must not be null.");
        UpdateParseModelOperation operation = parameters.getOperation();
        EagerParseModel relativeRootNode = parameters.getRootNode();
        Object[] relativeSourcePath = parameters.getPath();
        // getPath returns an empty array instead of null. An empty path returns the root
        // untouched, before any operation check.
        if (relativeSourcePath == null || relativeSourcePath.length == 0) {
            return relativeRootNode;
        }
        checkMoveStrategyPreconditions(operation, relativeRootNode);
        // A keyworded last token yields the same path, so source and destination coincide.
        Object[] relativeDestPath = getPathByOperation(relativeSourcePath, operation);
        EagerParseModel sourceNode = relativeRootNode.getSubParseModel(relativeSourcePath);
        EagerParseModel destNode = relativeRootNode.getSubParseModel(relativeDestPath);
        EagerParseModel parentNode = ParseModelUtils.getParentSubModel(relativeRootNode, relativeSourcePath);

        Object[] relativeRootPath = relativeRootNode.getPath();
        Object[] fullSourcePath = ArrayUtils.addAll(relativeRootPath, relativeSourcePath);
        Object[] fullDestPath = ArrayUtils.addAll(relativeRootPath, relativeDestPath);

        Preconditions.checkNotNull(parentNode, "Parent element not found for path: %s", ToStringDeferrer.defer(fullSourcePath));

        if (parentNode.getChildren() == null || parentNode.getChildren().size() == 0) {
            /**
             * Empty list check
             */
            return relativeRootNode;
        }
        /**
         * It's not possible to perform a move action otherwise, e.g. for an element like the name of a function,
         * or the value of a rule input keyed with "type:". This kind of action should only be made on elements that are in list
         * form, that way an index value exists. Otherwise, use Replace action.
         */
        if (!parentNode.childrenAccessibleByIndex()) {
            throw new IllegalStateException(
                    "Move action can be only invoked for list elements. " + "Invalid action for Element: " + parentNode.getName());
        }
        // No child will be found for unlimited arguments e.g. rule inputs keyed with null
        if (sourceNode == null || destNode == null) {
            return relativeRootNode;
        }

        // Captured before the swap, since afterwards each node sits at the other's position.
        boolean sourceNodeWasLastParameter = isLastParameter(parentNode, sourceNode);
        boolean destNodeWasLastParameter = isLastParameter(parentNode, destNode);

        // Saved now because sourceNode's name and index are overwritten with the destination's
        // below.
        Integer sourceNodeIndex = sourceNode.getElementIndex();
        String sourceNodeElementName = sourceNode.getElementName();

        if (sourceNode.isLiteral()) {
            // The literal subtype follows the element name the node is moving to.
            ParseModelNodeSubtype sourceNodeSubtype = ParseModelUtils.getLiteralSubtype(parentNode, sourceNode,
                    destNode.getElementName());
            sourceNode = sourceNode.copy(sourceNodeSubtype);
        } else {
            /**
             * This is set and done to ensure the object here is also swapped and to create a new "node"
             */
            sourceNode = sourceNode.copy();
        }
        // destNode still refers to the node read before this replacement, so its values are intact
        // for the steps below.
        parentNode.replaceChild(sourceNode, fullDestPath);
        sourceNode.updatePath(fullDestPath);
        sourceNode.setElementName(destNode.getElementName());
        sourceNode.setElementIndex(destNode.getElementIndex());

        if (destNode.isLiteral()) {
            // Uses the saved name, since the source node now carries the destination's.
            ParseModelNodeSubtype destNodeSubtype = ParseModelUtils.getLiteralSubtype(parentNode, destNode, sourceNodeElementName);
            destNode = destNode.copy(destNodeSubtype);
        } else {
            /**
             * This is set and done to ensure the object here is also swapped and to create a new "node"
             */
            destNode = destNode.copy();
        }
        parentNode.replaceChild(destNode, fullSourcePath);
        destNode.updatePath(fullSourcePath);
        destNode.setElementName(sourceNodeElementName);
        destNode.setElementIndex(sourceNodeIndex);
        // Trailing whitespace stays at the end of the list: it moves from the node that was last
        // to the one that now is. If neither was last, nothing moves.
        if (sourceNodeWasLastParameter) {
            getTokensService().moveAppendedWhitespace(sourceNode.getAppendedTokens(), destNode.getAppendedTokens());
        } else if (destNodeWasLastParameter) {
            getTokensService().moveAppendedWhitespace(destNode.getAppendedTokens(), sourceNode.getAppendedTokens());
        }

        return relativeRootNode;
    }

    private void checkMoveStrategyPreconditions(UpdateParseModelOperation operation, EagerParseModel relativeRootNode) {
        Preconditions.checkNotNull(operation, "parameter UpdateParseModelOperation can't be empty.");
        Preconditions.checkNotNull(relativeRootNode, "parameter rootNode can't be empty.");
        Postconditions.ensure(
                UpdateParseModelOperation.MOVE_DOWN.equals(operation)
                        || UpdateParseModelOperation.MOVE_UP.equals(operation),
                        "Invalid UpdateParseModelOperation for UpdateParseModelMoveStrategy: "
                + operation.getName());
    }

    private static ExpressionTokensService getTokensService() {
        if (tokensService == null) {
            synchronized(UpdateParseModelMoveStrategy.class) {
                if (tokensService == null) {
                    tokensService = ExpressionTokensService.service();
                }
            }
        }

        return tokensService;
    }

    /**
     * For an unlimited parent, last means the last unlimited parameter rather than the last child.
     */
    private static boolean isLastParameter(EagerParseModel parent, EagerParseModel child) {
        if (parent.isUnlimited()) {
            return parent.isLastUnlimitedParameter(child);
        }
        return parent.isLastChild(child);
    }

    /**
     * Given a source path, return the useful destination path,
     * determined by {@code operation}, where the last token
     * is an {@code Integer} index. Returns a copy of {@code path},
     * or {@code path} itself if the last token is keyworded.
     *
     * @param path A clean path relative to {@code rootNode}
     * @param operation The operation to apply to the node at {@code path}.
     */
    private static Object[] getPathByOperation(Object[] path, UpdateParseModelOperation operation) {
        Object lastToken = ParseModelUtils.getLastPathToken(path);
        if (ParseModelUtils.isKeywordedPathToken(lastToken)) {
            return path;
        }

        // A non-keyworded last token must be an Integer. Example: [2, 3] gives [2, 2] for MOVE_UP
        // and [2, 4] for MOVE_DOWN. There is no bounds check, so MOVE_UP from 1 gives 0.
        int lastTokenInt = (int)lastToken;
        Object[] newPath = Arrays.copyOf(path, path.length);

        switch (operation) {
        case MOVE_UP:
            newPath[path.length - 1] = --lastTokenInt;
            return newPath;
        case MOVE_DOWN:
            newPath[path.length - 1] = ++lastTokenInt;
            return newPath;
        default:
            throw new IllegalArgumentException(
                    "Invalid UpdateParseModelOperation for UpdateParseModelMoveStrategy: " + operation.getName());
        }
    }
}
