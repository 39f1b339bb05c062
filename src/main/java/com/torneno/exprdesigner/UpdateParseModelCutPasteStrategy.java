package com.torneno.exprdesigner;

import com.torneno.common.util.ToStringDeferrer;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.util.ExpressionTokensIndenter;
import com.torneno.exprdesigner.util.ExpressionTokensService;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

/**
 * Handles CUT_PASTE_ABOVE and CUT_PASTE_BELOW: the node at the cut path is deleted with the delete
 * strategy and added back above or below the node at the path with the add strategy.
 */
public class UpdateParseModelCutPasteStrategy implements UpdateParseModelStrategy {

    private static final String INVALID_OPERATION = "Invalid UpdateParseModelOperation for UpdateParseModelCutPasteStrategy: %s";
    private static final String INVALID_CUT_PATH = "Invalid path to cut node: %s";
    private static final String INVALID_PASTE_PATH = "Invalid path to paste next to (empty, no node, or inside the cut node): %s";

    private static final TokenTextTypeQuery NOT_ASSIGNMENT =
        TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.ASSIGNMENT).negate();
    private static final TokenTextTypeQuery WHITESPACE_OR_NEWLINE =
        TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.WHITESPACE, TokenText.TokenTextType.NEWLINE);

    private final UpdateParseModelStrategy deleteStrategy = new UpdateParseModelDeleteStrategy();
    private final UpdateParseModelStrategy addStrategy = new UpdateParseModelAddStrategy();

    /**
     * Move the node at {@code cutPath} above or below the node at {@code path}.
     *
     * @param parameters {@code operation} CUT_PASTE_ABOVE or CUT_PASTE_BELOW,
     *           {@code rootNode} the root both paths are relative to,
     *           {@code cutPath} the node to move,
     *           {@code path} the node to paste next to, as it is before the cut,
     *           {@code context} handed on to the delete strategy.
     * @return The modified root.
     */
    @Override
    public EagerParseModel updateParseModel(UpdateParseModelParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters input must not be null.");
        UpdateParseModelOperation operation = parameters.getOperation();
        Preconditions.checkArgument(UpdateParseModelOperation.CUT_PASTE_ABOVE.equals(operation)
                || UpdateParseModelOperation.CUT_PASTE_BELOW.equals(operation), INVALID_OPERATION, operation);
        EagerParseModel root = parameters.getRootNode();
        Object[] cutPath = parameters.getCutPath();
        Object[] path = parameters.getPath();

        EagerParseModel cutNode = root.getSubParseModel(cutPath);
        Preconditions.checkArgument(cutNode != null, INVALID_CUT_PATH, ToStringDeferrer.defer(cutPath));
        // The paste target must survive the cut, so it may not be the cut node or lie inside it. It
        // is checked before the cut, so a refused paste loses nothing. Index 0 pastes into the
        // (maybe empty) list at the parent path, as ADD_BELOW there does.
        boolean insideCutNode = path.length >= cutPath.length
                && Arrays.equals(Arrays.copyOf(path, cutPath.length), cutPath);
        boolean intoList = Integer.valueOf(0).equals(ParseModelUtils.getLastPathToken(path));
        EagerParseModel target = root.getSubParseModel(intoList ? ParseModelUtils.getParentPath(path) : path);
        Preconditions.checkArgument(path.length > 0 && target != null && (!intoList || target.isList()) && !insideCutNode,
                INVALID_PASTE_PATH, ToStringDeferrer.defer(path));

        EagerParseModel cutParent = ParseModelUtils.getParentSubModel(root, cutPath);
        int childCountBeforeCut = cutParent.getChildren().size();
        deleteStrategy.updateParseModel(UpdateParseModelParameters.create()
                .setOperation(UpdateParseModelOperation.DELETE)
                .setRootNode(root)
                .setPath(cutPath)
                .setContext(parameters.getContext()));
        // The node was removed rather than replaced by a placeholder, so later siblings moved up.
        if (cutParent.getChildren().size() < childCountBeforeCut) {
            path = shiftedByRemoval(path, cutPath);
        }

        detach(cutNode);
        UpdateParseModelOperation addOperation = UpdateParseModelOperation.CUT_PASTE_ABOVE.equals(operation)
                ? UpdateParseModelOperation.ADD_ABOVE : UpdateParseModelOperation.ADD_BELOW;
        return addStrategy.updateParseModel(UpdateParseModelParameters.create()
                .setOperation(addOperation)
                .setRootNode(root)
                .setPath(path)
                .setUpdateNode(cutNode)
                .setContext(parameters.getContext()));
    }

    /**
     * The path as it reads after the list child at {@code removedPath} is gone: a path through a
     * later sibling has its index at that depth one lower. For example, cut [1, 2] gives [1, 3, 4]
     * as [1, 2, 4].
     */
    private static Object[] shiftedByRemoval(Object[] path, Object[] removedPath) {
        int depth = removedPath.length - 1;
        if (path.length <= depth || !Arrays.equals(Arrays.copyOf(path, depth), Arrays.copyOf(removedPath, depth))
                || !(path[depth] instanceof Integer) || (Integer) path[depth] < (Integer) removedPath[depth]) {
            return path;
        }
        Object[] shifted = Arrays.copyOf(path, path.length);
        shifted[depth] = (Integer) path[depth] - 1;
        return shifted;
    }

    /**
     * Makes the cut node look like a freshly parsed snippet for the add strategy: root path, no
     * keyword, no leading layout, no trailing layout (the line break that closed its old parent),
     * indentation reduced to the top level, no index, not unlimited.
     */
    private static void detach(EagerParseModel node) {
        String indentation = ExpressionTokensIndenter.readIndentation(node);
        new ExpressionTokensIndenter(node).reduceIndent(indentation.length());

        List<String> prependedTokens = node.getPrependedTokens();
        ParseModelTokenList tokens = ExpressionTokensService.service().toTokenList(prependedTokens);
        if (tokens.hasTokenType(TokenText.TokenTextType.ASSIGNMENT)) {
            tokens = tokens.removeWhileInclusive(NOT_ASSIGNMENT);
        }
        tokens = tokens.removeWhile(WHITESPACE_OR_NEWLINE);
        prependedTokens.subList(0, prependedTokens.size() - tokens.size()).clear();
        ExpressionTokensService.service().removeAppendedWhitespace(node.getAppendedTokens());

        node.updatePath(new Object[0]);
        node.setElementIndex(null);
        node.setIsUnlimitedParam(false);
    }
}
