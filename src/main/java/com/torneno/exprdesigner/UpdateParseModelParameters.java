/*
 * Holds the inputs for a single parse model update in a mutable object built with create() and
 * chained setters, each returning the same instance. The operation picks what the update does, and
 * the root, path, node to insert, cut path and script context give it what it works on. Both path
 * arrays are copied when set and when read, so a caller cannot change the stored array afterwards.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.AppianScriptContext;

import java.util.Arrays;

public final class UpdateParseModelParameters {
    private UpdateParseModelOperation operation;
    private EagerParseModel rootNode;
    private Object[] path;
    private EagerParseModel updateNode;
    private Object[] cutPath;
    private AppianScriptContext context;

    private UpdateParseModelParameters() {
        //disable public access
    }

    public static UpdateParseModelParameters create() {
        return new UpdateParseModelParameters();
    }

    public UpdateParseModelOperation getOperation() {
        return operation;
    }

    public UpdateParseModelParameters setOperation(UpdateParseModelOperation operation) {
        this.operation = operation;
        return this;
    }

    public EagerParseModel getRootNode() {
        return rootNode;
    }

    public UpdateParseModelParameters setRootNode(EagerParseModel rootNode) {
        this.rootNode = rootNode;
        return this;
    }

    /**
     * A stored null comes back as a new empty array, so callers should test length, not null; the
     * delete and move strategies return early on length zero.
     */
    public Object[] getPath() {
        return path == null ? new Object[0] : Arrays.copyOf(path, path.length);
    }

    /**
     * Null is kept as null here, but getPath hides the difference between null and an empty path.
     */
    public UpdateParseModelParameters setPath(Object[] path) {
        this.path = path == null ? null : Arrays.copyOf(path, path.length);
        return this;
    }

    public EagerParseModel getUpdateNode() {
        return updateNode;
    }

    public UpdateParseModelParameters setUpdateNode(EagerParseModel updateNode) {
        this.updateNode = updateNode;
        return this;
    }

    /**
     * Reads like getPath: null becomes an empty array, otherwise a fresh copy.
     */
    public Object[] getCutPath() {
        return cutPath == null ? new Object[0] : Arrays.copyOf(cutPath, cutPath.length);
    }

    public UpdateParseModelParameters setCutPath(Object[] cutPath) {
        this.cutPath = cutPath == null ? null : Arrays.copyOf(cutPath, cutPath.length);
        return this;
    }

    public AppianScriptContext getContext() {
        return context;
    }

    public UpdateParseModelParameters setContext(AppianScriptContext context) {
        this.context = context;
        return this;
    }
}
