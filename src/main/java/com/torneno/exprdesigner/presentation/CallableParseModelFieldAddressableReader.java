/*
 * Wraps a parse model node that calls a function or rule and answers questions about its
 * parameters, domain and name. create checks the node's first subtype. It returns either a new
 * reader or one shared invalid instance that holds no node and reports isValidCallableNode as
 * false. On that invalid instance the parameter queries return false, while getDomain and getName
 * throw. isComponentSystemRule combines the domain, subtype and name with the system rule
 * metadata.
 */
package com.torneno.exprdesigner.presentation;

import com.appian.core.base.Assume;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import com.torneno.exprdesigner.sysrulemetadata.SystemRuleMetadata;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

class CallableParseModelFieldAddressableReader extends BaseParseModelFieldAddressableReader {
  private static final String CHILDREN_OF_PARSE_MODEL_SHOULD_NEVER_BE_NULL =
      "Children of a parse model should never be a Java null";

  /**
   * Shared by all non-callable nodes. Its node is null, so each method declared here that reads
   * the node first checks isValidCallableNode.
   */
  private static final CallableParseModelFieldAddressableReader INVALID_CALLABLE_NODE = new CallableParseModelFieldAddressableReader(null) {
    @Override
    public boolean isValidCallableNode() {
      return false;
    }
  };

  private CallableParseModelFieldAddressableReader(FieldAddressable node) {
    super(node);
  }

  /**
   * Takes a FieldAddressable and determines if it is a valid function or rule invocation.
   *
   * @return If the FieldAddressable represents a function or rule invocation, a valid
   *     CallableParseModelFieldAddressableReader is returned. Otherwise, an invalid
   *     CallableParseModelFieldAddressableReader is returned.
   */
  public static CallableParseModelFieldAddressableReader create(FieldAddressable node) {
    ParseModelNodeSubtype subtype = getFirstSubtype(node);
    if (subtype != null && subtype.isCallable()) {
      return new CallableParseModelFieldAddressableReader(node);
    } else {
      return INVALID_CALLABLE_NODE;
    }
  }

  /**
   * @throws IllegalStateException if this is an invalid callable node.
   */
  @Override
  public Domain getDomain() {
    Preconditions.checkState(isValidCallableNode());
    Value<?> value = getField("domain");
    // A missing or null domain field falls back to Domain.DEFAULT.
    if (Value.isNull(value)) {
      return Domain.DEFAULT;
    } else {
      return Domain.getDomain(String.valueOf(value));
    }
  }

  /**
   * @throws IllegalStateException if this is an invalid callable node.
   */
  @Override
  public String getName() {
    Preconditions.checkState(isValidCallableNode());
    return String.valueOf(getParseModelNode().get("name"));
  }

  /**
   * @return Whether this is a valid function or rule invocation.
   */
  public boolean isValidCallableNode() {
    return true;
  }

  /**
   * @return Whether some parameter prefix is shared by a parameter ending in <code>value</code>
   *     and a parameter ending in <code>saveinto</code>.
   */
  public boolean hasValueSaveIntoParameters() {
    if (!isValidCallableNode()) {
      return false;
    }

    Object children = getChildren();
    // Parameters are read as the keys of a children dictionary or record. Any other children value
    // means no matching pair exists.
    if (!(children instanceof FieldAddressable)) {
      return false;
    }

    FieldAddressable fieldAddressableChildren = (FieldAddressable) children;
    Set<String> prefixes = Sets.newHashSet();

    for (String parameter : fieldAddressableChildren.getFieldKeys()) {
      String prefix = null;
      // Keys are lowercased, so "myValue" and "mySaveInto" both give the prefix "my", and reading
      // the second one returns true.
      String lowerCaseParameter = parameter.toLowerCase();
      if (lowerCaseParameter.endsWith(VALUE)) {
        prefix = getPrefix(lowerCaseParameter, VALUE);
      } else if (lowerCaseParameter.endsWith(SAVE_INTO)) {
        prefix = getPrefix(lowerCaseParameter, SAVE_INTO);
      }

      // Keys ending in neither suffix are ignored. Only the prefix is recorded, so two keys that
      // differ only in case and end in value also return true.
      if (prefix != null) {
        if (prefixes.contains(prefix)) {
          return true;
        }
        prefixes.add(prefix);
      }
    }

    return false;
  }

  public boolean hasDisplayValueParameter() {
    if (!isValidCallableNode()) {
      return false;
    }

    Object children = getChildren();
    if (!(children instanceof FieldAddressable)) {
      return false;
    }

    FieldAddressable fieldAddressableChildren = (FieldAddressable) children;
    for (String parameter : fieldAddressableChildren.getFieldKeys()) {
      String lowerCaseParameter = parameter.toLowerCase();
      // Matches only a key equal to displayvalue ignoring case, not a key that merely ends in it.
      if (DISPLAY_VALUE.equals(lowerCaseParameter)) {
        return true;
      }
    }

    return false;
  }

  private Object getChildren() {
    Value<?> childrenValue = getParseModelNode().getValue("children");
    // A missing children field fails this assumption instead of returning null to the callers
    // above.
    Assume.notNull(childrenValue, CHILDREN_OF_PARSE_MODEL_SHOULD_NEVER_BE_NULL);
    Value<?> childrenRuntimeValue = childrenValue.getRuntimeValue();
    return childrenRuntimeValue.getValue();
  }

  public boolean isComponentSystemRule() {
    if (!isValidCallableNode()) {
      return false;
    }

    // The node must be in the SYS domain or have a SYSTEMRULE first subtype. In both cases its
    // lowercased name must also be among the component rule names.
    return (Domain.SYS.equals(getDomain()) || hasSystemRuleSubtype())
        && hasNameOfExposedComponentSystemRule();
  }

  private String getPrefix(String parameter, String suffix) {
    // Cuts the suffix length from the end of the string. Callers pass a parameter already known to
    // end with that suffix.
    return parameter.substring(0, parameter.length() - suffix.length());
  }

  private boolean hasSystemRuleSubtype() {
    return ParseModelNodeSubtype.SYSTEMRULE == getFirstSubtype();
  }

  private boolean hasNameOfExposedComponentSystemRule() {
    return SystemRuleMetadata.getComponentRuleNames().contains(getName().toLowerCase());
  }
}
