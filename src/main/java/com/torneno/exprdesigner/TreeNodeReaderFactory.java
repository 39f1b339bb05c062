/*
 * Picks a TreeNodeReader subclass by the node's runtime type, falling back to the default reader
 * for any other node, including null.
 */
package com.torneno.exprdesigner;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.SpecialFunction;

class TreeNodeReaderFactory {
	
	/**
	 * Create a reader based on the type of node.
	 */
	public TreeNodeReader create(Tree node) {
		// Checked first, so a node that matches both checks gets the special-function reader.
		if (node instanceof SpecialFunction) {
			return new SpecialFunctionTreeNodeReader((SpecialFunction)node);
		}
		if (node instanceof FreeformRule) {
			return new FreeFormRuleNodeReader((FreeformRule)node);
		}
		return new DefaultTreeNodeReader(node);
	}
}
