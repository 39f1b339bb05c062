package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.Neg;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exprdesigner.EagerParseModel.Builder;
import com.torneno.process.expression.ExpressionRuntimeException;
import com.torneno.type.AppianTypeLong;

/**
 * Builds LITERAL models for plain literals, negated number literals, and null or logical constant
 * calls. The node is evaluated to learn its runtime type.
 */
public class LiteralParseModelHydrator extends BaseParseModelHydrator {

  /**
   * A single script context is built per hydrator and reused for every literal evaluation.
   */
  private AppianScriptContext context = AppianScriptContextBuilder.init().build();

  public LiteralParseModelHydrator(ExpressionDocumentationReader docService) {
    super(docService);
  }

  /**
   * Handles tree nodes that are literal values, negated number literals, and null and logical constants.
   */
  @Override
  public boolean handles(TreeModelConversion parent, Tree node) {
    // Any node with a body is accepted only as a negated number. This runs before the
    // local-variable check, so that check never applies to such nodes.
    if(node.getBody() != null && node.getBody().length > 0)
      return isNegativeNumber(node);

    if(isNodeLocalVariableDeclaration(parent, node))
      return false;

    if(isFunctionCall(node)) {
      Evaluable function = getCalledFunction(node);
      // Function calls count as literals only when they are the null constant or a logical
      // constant.
      return isNullConstant(node, function) || isLogicalConstant(function);
    }

    return isLiteral(node);
  }

  /**
   * Builds a {@link ParseModel} object from the input {@link Tree} node. A literal node tree model hydrator sets the
   * node value.
   *
   * @param parent The parent (or null if no parent)
   * @param node The Appian tree node for which to generate the tree model
   * @param onNodeCreation Optional visitors to be applied to the node being created.
   */
  @Override
  public EagerParseModel build0(TreeModelConversion parent, Tree node, ParseModelDetailsVisitor[] onNodeCreation) {
    boolean isChild = parent != null;
    // Evaluates the node. A ScriptException is rethrown as ExpressionRuntimeException, so an
    // unevaluable literal aborts the whole build.
    ParseModelNodeSubtype evaluatedType = getEvaluatedSubtype(node);
    TreeNodeReader nodeReader = TreeNodeReader.create(node);
    Builder result = Builder.create(ParseModelNodeType.LITERAL)
      .setSubtypes(getSubtype(parent, node, evaluatedType))
      .setDetails(makeDetails(evaluatedType))
      .addTokens(nodeReader.getPrependedTokensWithAssignment())
      .addTokens(nodeReader.getAppendedTokens(isChild));

    // The stored value is the source text without any assignment or trailing comma. For example,
    // the tokens "5," give the value "5".
    result.setValue(nodeReader
      .getValueTokensWithoutAssignment()
      .removeTrailingComma()
      .toString());

    result.setPath(getChildPath(parent, node));

    return result.build();
  }

  /**
   * Creates the details dictionary sent to the front-end.
   *
   * @param evaluatedType
   *        Evaluated type of the literal node.
   *
   * @return The details dictionary holding the evaluated type id
   */
  public static Value<Dictionary> makeDetails(ParseModelNodeSubtype evaluatedType) {
    // The type id is narrowed to int because getEvaluatedTypeId on ParseModel requires an Integer
    // value under this key.
    return new FluentDictionary() {
      {
        put(
          path(ParseModel.EVALUATED_TYPE),
          Type.INTEGER.valueOf((int) evaluatedType.getCorrespondingTypeId()));
      }
    }.toValue();
  }

  /**
   * Returns the logical subtype for a parse model node. For literals, this is going to be the declared type of the
   * parent rule input.
   */
  private ParseModelNodeSubtype getSubtype(TreeModelConversion parent, Tree node, ParseModelNodeSubtype evaluatedType) {
    // A root literal has no declaring input, so its evaluated type is also its subtype.
    if(parent == null) {
      return evaluatedType;
    }

    return getLiteralSubtype(parent, node);
  }

  /**
   * Returns the declared rule input type for a literal node. This uses the name of the current node to fetch the
   * documented type of the parameter from the {@link ExpressionDocumentationReader}
   */
  private ParseModelNodeSubtype getLiteralSubtype(TreeModelConversion parent, Tree node) {
    // List items take the element subtype of a typed list, and Variant otherwise.
    if(parent.isList()) {
      if(parent.isTypedList()) {
        return parent.getTypedListElementSubtype();
      }
      return ParseModelNodeSubtype.fromTypeId(AppianTypeLong.VARIANT);
    }

    TreeNodeReader parentNodeReader = parent.getNodeReader();
    String inputName = parentNodeReader.getKeywordForChild(docReader, node);
    String parentNodeName = parentNodeReader.getNodeName();
    Long inputType = docReader.getInputType(parent.getSubtype(), parent.getDomainOrDefault(), parentNodeName, inputName);

    // Inputs with no documented type fall back to Variant.
    if(inputType == null) {
      return ParseModelNodeSubtype.fromTypeId(AppianTypeLong.VARIANT);
    }

    return ParseModelNodeSubtype.fromTypeId(inputType);
  }

  /**
   * Actually evaluates the literal node to get the evaluated type.
   */
  private ParseModelNodeSubtype getEvaluatedSubtype(Tree node) {
    Value<?> eval;
    try {
      // Each evaluation starts from a fresh EvalPath.
      eval = node.eval(EvalPath.init(), context);
    } catch (ScriptException e) {
      throw new ExpressionRuntimeException(e);
    }
    return ParseModelNodeSubtype.fromTypeId(eval.getType().getTypeId());
  }

  private static boolean isNegativeNumber(Tree node) {
    if(!(node instanceof Neg))
      return false;

    Neg negNode = (Neg)node;

    Assume.notNull(node.getBody());
    // More than one child means this is not the negation of a single number.
    if(node.getBody().length > 1)
      return false;

    // Negative nodes have one child if they are legitimately negating a number
    Assume.that(negNode.getBody().length == 1);
    Tree child = node.getBody()[0];
    if(!(child instanceof Literal))
      return false;

    Literal literalChild = (Literal)child;
    Type childType = literalChild.getValue().getType();

    Long typeId = childType.getTypeId();
    // Only Integer, Double and BigRational children qualify. For example, -5 is accepted but a
    // negated text literal is not.
    return  AppianTypeLong.INTEGER == typeId ||
            AppianTypeLong.DOUBLE == typeId ||
            AppianTypeLong.BIG_RATIONAL == typeId;
  }

  private static boolean isLiteral(Tree node) {
    return node instanceof Literal;
  }
}
