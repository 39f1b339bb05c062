/*
 * Stores a dotted path of named, typed fields as immutable nodes, each linked from the tail back
 * to the root. createSubIndex returns a new path whose new tail shares all earlier nodes. The
 * validity and list flags are carried forward one step at a time, so no lookup of the path is
 * needed to read them. hasCircularReference walks from the tail to the root comparing element type
 * ids. The expression text joins the formatted names with the lexer's dot token and is cached on
 * each node.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.Lex;
import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsNameFormatter;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.google.common.collect.Sets;

import java.util.HashSet;

/**
 * Instances of this class represent a list of field indices.
 * This class contains similar functionality to {@link DatatypeIndexer} without requiring a Datatype
 */
public final class IndexPath {
    
    /**
     * Only the tail is held; every earlier segment is reached through the parent chain.
     */
    private final IndexPathNode tail;
    /*
     * Defines whether this indexing is a valid sequence, i.e. whether it
     * never indexes into a list of lists.
     */
    private boolean isValidIndex;
    /**
     * True once any node in the path, the root included, is list-typed.
     */
    private boolean hasListInPath;
    
    private IndexPath(final String fieldName, final Long typeId) {
        this.tail = new IndexPathNode(null, new NamedTypedValue(fieldName, typeId));
        this.isValidIndex = true;
        // A single root is always valid, even when its type is a list.
        this.hasListInPath = tail.isListType();
    }
    
    private IndexPath(final IndexPathNode tail, final boolean isValidIndex, final boolean hasListInPath) {
        this.tail = tail;
        this.isValidIndex = isValidIndex;
        this.hasListInPath = hasListInPath;
    }
    
    public static IndexPath createIndex(final String fieldName, final Long typeId) {
        return new IndexPath(fieldName, typeId);
    }
    
    /**
     * Example: a root that is a list gives hasListInPath true. A list-typed field after it makes
     * isNewTailListOfList true, so the new path is invalid, and every path extended from it stays
     * invalid because isValidIndex is combined with AND.
     */
    public IndexPath createSubIndex(final String name, final Long fieldTypeId) {
        final IndexPathNode newTail = new IndexPathNode(tail, new NamedTypedValue(name, fieldTypeId));
        final boolean isNewTailList = newTail.isListType();
        final boolean isNewTailListOfList = hasListInPath && isNewTailList;
        final boolean isNewTailIndexable = isValidIndex && !isNewTailListOfList;
        final boolean newTailHasListInPath = hasListInPath || isNewTailList;
        
        return new IndexPath(newTail, isNewTailIndexable, newTailHasListInPath);
    }
    
    public boolean isValidIndex() {
        return isValidIndex;
    }
    
    public Long getLastIndexTypeId() {
        return tail.getTypeId();
    }
    
    public String getLastIndexName() {
        return tail.getName();
    }
    
    public boolean isLastIndexVariant() {
        return tail.isVariantOrListOfVariant();
    }
    
    public boolean isLastIndexUnionType() {
        return tail.isUnionType();
    }
    
    /**
     * Recomputed on each call by walking the whole chain, so the cost grows with depth.
     */
    public boolean hasCircularReference() {
        return IndexPathNode.indexHasCircularReference(tail);
    }
    
    public boolean hasListInPath() {
        return hasListInPath;
    }
    
    @Override
    public String toString() {
        return toExpression();
    }
    
    public String toExpression() {
        return tail.getExpressionRepresentation();
    }
    
    private static final class IndexPathNode {
        
        private static final String DOT = Lex.Token.DOT.getText();
        
        /**
         * Depth is 1 at the root and grows by one per field. It sizes the set used in the circular
         * reference check.
         */
        private final int depth;
        private final IndexPathNode parent;
        private final NamedTypedValue nodeValue;
        private final Type nodeValueType;
        private String expressionRepresentation;
        
        /**
         *
         * @param parent
         *            a nullable parent representing the type prior to this one
         * @param value
         *            the node to traverse to
         */
        public IndexPathNode(final IndexPathNode parent, final NamedTypedValue value) {
            this.parent = parent;
            this.nodeValue = value;
            // The Type is resolved once here, so the list, variant and union checks below do not
            // look it up again.
            this.nodeValueType = Type.getType(nodeValue.getInstanceType());
            
            if (parent == null) {
                depth = 1;
            } else {
                depth = parent.getDepth() + 1;
            }
        }
        
        public int getDepth() {
            return depth;
        }
        
        public IndexPathNode getParent() {
            return parent;
        }
        
        public String getName() {
            return nodeValue.getName();
        }
        
        public Long getTypeId() {
            return nodeValue.getInstanceType();
        }
        
        public Long getScalarTypeId() {
            final Type type = Type.getType(getTypeId());
            return type.typeOf().getTypeId();
        }
        
        public boolean isListType() {
            return nodeValueType.isListType();
        }
        
        public boolean isVariantOrListOfVariant() {
            return nodeValueType.isVariantOrListOfVariant();
        }
        
        public boolean isUnionType() {
            // For a list, the element type is the one checked for being a union.
            if (nodeValueType.isListType()) {
                return nodeValueType.typeOf().getDatatype().isUnionType();
            }
            return nodeValueType.getDatatype().isUnionType();
        }
        
        public boolean isRoot() {
            return getParent() == null;
        }
        
        /**
         * A do-while is used so the tail itself is always recorded. Ids come from typeOf(), so a
         * list-typed node is compared by its element type. Example: person.manager, where
         * manager's type matches person's, gives the same id twice and returns true.
         */
        public static boolean indexHasCircularReference(final IndexPathNode tail) {
            final HashSet<Long> typeIds = Sets.newHashSetWithExpectedSize(tail.getDepth());
            
            IndexPathNode current = tail;
            do {
                final Long nodeTypeId = current.getScalarTypeId();
                if (typeIds.contains(nodeTypeId)) {
                    return true;
                }
                
                typeIds.add(nodeTypeId);
                current = current.getParent();
                
            } while (current != null);
            
            return false;
        }
        
        private String getExpressionRepresentation() {
            // Computed lazily and then kept. Nodes are shared between paths, so a prefix's text is
            // built only once.
            if (expressionRepresentation == null) {
                final StringBuilder sb = new StringBuilder();
                if (!isRoot()) {
                    // The parent's text comes first, giving "a.b.c" for a three-node path.
                    sb.append(getParent().getExpressionRepresentation()).append(DOT);
                }
                
                // The formatter is told whether this name is the root segment.
                expressionRepresentation = sb.append(VariableBindingsNameFormatter.formatExpressionableName(getName(), isRoot())).toString();
            }
            return expressionRepresentation;
        }
    }
}
