package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.appian.core.base.Postconditions;
import com.torneno.core.expr.tree.SpecialFunction;

/**
 * Tree node reader for special functions, whose name is taken from the isolated source.
 */
public class SpecialFunctionTreeNodeReader extends TreeNodeReader {
    private SpecialFunction node;
    private String nodeName;
    /**
     * Reader for special function nodes, whose name comes from the source text rather than the
     * node.
     */
    protected SpecialFunctionTreeNodeReader(SpecialFunction node) {
        super(node);
        this.node = node;
    }

    @Override
    public String getNodeName() {
        // The name is computed on first request and cached for later calls.
        if (nodeName == null) {
            nodeName = getSpecialFunctionName();
        }
        return Postconditions.ensureNotNull(nodeName);
    }

    /**
     * Finds the special function's class name, case-insensitively, in the node's isolated source.
     *
     * @return a non-null string with the function name as written in the source.
     */
    private String getSpecialFunctionName() {
        // The lowercased class simple name is searched for in the lowercased source, and the slice
        // is taken from the original source. For example, class Abc with source "aBC(1)" gives
        // "aBC", keeping the source's casing.
        String specialFunctionClassName = node.getClass().getSimpleName().toLowerCase();
        String lowerCaseIsolatedSource = getIsolatedSource().toLowerCase();

        // The class name must appear in the isolated source. The first occurrence is the one used.
        Assume.that(lowerCaseIsolatedSource.contains(specialFunctionClassName));
        int functionNameIndex = lowerCaseIsolatedSource.indexOf(specialFunctionClassName, 0);
        int endIndex = functionNameIndex + specialFunctionClassName.length();
        return Postconditions.ensureNotNull(getIsolatedSource().substring(functionNameIndex, endIndex));
    }
}
