package com.torneno.exprdesigner;

import com.appian.core.base.Postconditions;
import com.torneno.core.expr.tree.FreeformRule;

/**
 * Responsible for getting data points required to build the basic expression
 * model from FreeformRule Expressions.
 */

public class FreeFormRuleNodeReader extends TreeNodeReader
{
  private FreeformRule node;
  private String nodeName;

  protected FreeFormRuleNodeReader(FreeformRule node)
  {
    super(node);
    this.node = node;
  }

  /**
   * The name of a freeform rule node is the original name of the target rule.
   *
   * @return The name as a string.
   */
  @Override
  public String getNodeName()
  {
    // The name is read from the rule once and cached. Postconditions fails if the rule's original
    // name is null.
    if (nodeName == null)
    {
      nodeName = node.getRule().getOriginalName();
    }

    return Postconditions.ensureNotNull(nodeName);
  }
}
