package com.torneno.exprdesigner;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParseModelUtils {

  public static final String OPEN_BRACE = Lex.Token.OPEN_BRACE.getText();
  public static final String CLOSE_BRACE = Lex.Token.CLOSE_BRACE.getText();
  public static final String OPEN_PAREN = Lex.Token.OPEN_PAREN.getText();
  public static final String CLOSE_PAREN = Lex.Token.CLOSE_PAREN.getText();

  public static final int PREPENDED_TOKENS_IDX = 0;

  public static final TokenTextTypeQuery IS_WHITESPACE = TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.WHITESPACE);
  public static final TokenTextTypeQuery NOT_WHITESPACE = IS_WHITESPACE.negate();

  private static final Joiner TOKEN_JOINER = Joiner.on("");

  public static String joinTokens(final List<String> tokens) {
    return TOKEN_JOINER.join(tokens);
  }

  public static ParseModelTokenList getTokens(final List<String> tokens) {
    return getTokens(TOKEN_JOINER.join(tokens));
  }

  public static ParseModelTokenList getTokens(final String expressionStr) {
    Lex lex = new Lex(expressionStr, true);
    return new ParseModelTokenList(lex.getTokens());
  }

  public static <T> int count(final List<T> tokens, final T find) {
    int count = 0;
    for (final T token : tokens) {
      if (find.equals(token)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Get the last token from the given path.
   */
  public static Object getLastPathToken(Object[] path) {
    return path == null || path.length == 0 ? null : path[path.length - 1];
  }

  /**
   * <p>
   * Check the last token of an array representing path to an ParseModel to determine whether it is a keyworded path
   * token, or not. This is naive implementation with the assumption that our only known possible types here are
   * integers and string. If later on other types get introduced, then need to make sure that this method covers all of
   * those to give correct output
   * </p>
   * <p>
   * <b>Check implementation of {@link #getPreviousPathIndex(Object[])} to see, how it can result in a path with
   * incorrect information, if this assumption is incorrect</b>
   * </p>
   * 
   * @return true if last path is a keyworded path token, else false
   */
  public static boolean isKeywordedPathToken(Object token) {
    return token.getClass() == String.class;
  }

  /**
   * Get the path representing the {@link EagerParseModel} that is the parent of the {@link EagerParseModel} represented
   * by given path
   */
  public static Object[] getParentPath(Object[] path) {
    return Arrays.copyOfRange(path, 0, path.length - 1);
  }

  /**
   * Get the EagerParseModel representing the sub model that is the parent of the EagerParseModel represented by the
   * given path.
   */
  public static EagerParseModel getParentSubModel(EagerParseModel rootParseModel, Object[] path) {
    Object[] parentPath = getParentPath(path);
    return rootParseModel.getSubParseModel(parentPath);
  }

  public static Object[] convertVariantPathToObjectPath(Value<Variant[]> path) {
    Object[] objPath;
    if (path == null || path.getValue() == null) {
      objPath = new Object[0];
    } else {
      Variant[] pathArray = path.getValue();
      List<Object> tempPath = new ArrayList<Object>();

      for (Variant typedValue : pathArray) {
        Object pathElement = typedValue.getValue();
        if (pathElement instanceof Long) {
          tempPath.add(((Long) pathElement).intValue());
        } else {
          tempPath.add(pathElement);
        }
      }
      objPath = tempPath.toArray(new Object[0]);
    }
    return objPath;
  }

  public static Value<Variant[]> convertObjectPathToVariantPath(Object[] path) {
    Variant[] variantPath;

    if (path == null || path.length == 0) {
      variantPath = new Variant[0];
    } else {
      variantPath = Lists.newArrayList(path).stream().map(item -> convertPathItemToVariant(item))
          .toArray(Variant[]::new);
    }
    return Type.LIST_OF_VARIANT.valueOf(variantPath);
  }

  private static Variant convertPathItemToVariant(Object item) {
    if (item instanceof Variant) {
      return (Variant) item;
    } else if (item instanceof String) {
      return new Variant(Type.STRING.valueOf((String) item));

    } else if (item instanceof Integer) {
      return new Variant(Type.INTEGER.valueOf((Integer) item));

    } else {
      throw new IllegalArgumentException(
          "All path items must be String or Integer type. Received type: " + item.getClass());
    }

  }

  /**
   * Calculates the path to the next index for the path given as input. If the input is {'items', 0}, then the next
   * index is {'items', 1}. Does not work for paths representing keywords. Example {'parameters1', 'myInput'} will
   * fail with an {@link IllegalStateException}
   * <p>
   * [CAVEAT] This can invoked only for a path representing an element within a list, or the list itself
   * </p>
   * Examples : For path {'items', 2} {'items', 1} , {'items', 3} remain valid index and these can be invoked to get
   * next path, i.e. {'items', 3} For path {{'field1', 'nestedField1', 'deeperNestedField'} this can NOT be invoked
   */
  public static Object[] getNextPathIndex(Object[] path) {
    return getPathForNextOrPrevIndex(path, true);
  }

  /**
   * Calculates the path to the previous index for the path given as input. If the input is {'items', 1}, then the
   * previous index is {'items', 0}. Does not work for paths representing keywords. Example {'parameters1', 'myInput'}
   * will fail
   * <p>
   * [CAVEAT] This can invoked only for a path representing an element within a list, or the list itself
   * </p>
   * Examples: For path {'items', 2} {'items', 1} , {'items', 3} remain valid index and these can be invoked to get
   * previous path, i.e. {'items', 1} For path {'field1', 'nestedField1', 'deeperNestedField'} this can NOT be invoked
   */
  public static Object[] getPreviousPathIndex(Object[] path) {
    return getPathForNextOrPrevIndex(path, false);
  }

  /**
   * For a given path, return the name for the element as it is present in the model. Can be element name at any depth.
   * While the element name is last item in the path, it is not guaranteed to be always of type String. In case of
   * primitive lists, the last item is of type Integer. So only the name of last token is returned, anywhere in the
   * model
   * 
   * @param path
   *          Path to the element for which name is required
   * @return Element Name as string value. For primitive lists where path's last index is an integer then the name at
   *         location specified by that index is returned
   */
  public static String getElementName(Object[] path) {
    Object result = getLastPathToken(path);
    if (result == null) {
      return null;
    }
    return String.valueOf(result);
  }

  public static ParseModelNodeSubtype getLiteralSubtype(EagerParseModel parent, EagerParseModel child, String inputName) {
    if (child == null || !child.isLiteral()) {
      throw new IllegalArgumentException(
          "Invalid input parameter. child can't be null or have subtype other than literal.");
    }
    if (parent == null) {
      return child.getSubtypes().get(0);
    } else if (parent.isList()) {
      Type<?> type = parent.getTypedListElementSubtype().typeOf();
      if (type == null) {
        return child.getSubtypes().get(0);
      }
      return ParseModelNodeSubtype.fromTypeId(type.getTypeId());
    } else {
      ExpressionDocumentationReader docReader = ExpressionDocumentationReader.getExpressionDocumentationReader();
      Domain domain = parent.getDomain();
      Long inputType = docReader.getInputType(parent.getSubtypes().get(0), domain, parent.getName(), inputName);
      if (inputType == null) {
        return ParseModelNodeSubtype.fromTypeId(AppianTypeLong.VARIANT);
      }
      return ParseModelNodeSubtype.fromTypeId(inputType);
    }
  }

  /**
   * Produces the element name for the child parse model. For literal lists, this is null. For other instances, it is
   * the element name. Throws {@link NullPointerException} if the child parse model is null.
   * 
   * @param parent
   *          This is required to check if it is the literal list
   * @param child
   *          Must be non-null unless the parent is a list
   * @return Element name for the child
   */
  public static String getElementName(EagerParseModel parent, EagerParseModel child) {
    if (parent.isList()) {
      return null;
    }
    Preconditions.checkNotNull(child);
    return child.getElementName();
  }

  /**
   * calculates and returns the next index for the given path " <b>[CAVEAT]</b> None of the path items except the last
   * one will be modified."
   * 
   * @param path
   *          path to be processed
   * @param isNext
   *          indicates whether the next path is to be calculated if true, if false then the {@link #getPreviousPathIndex(Object[])} is
   *          returned
   * @return path to the next/prev index depending on value of isNext
   */
  private static Object[] getPathForNextOrPrevIndex(final Object[] path, final boolean isNext) {
    Preconditions.checkNotNull(path, "Parameter path should not be null.");
    Object lastTokenObject = getLastPathToken(path);
    if (isKeywordedPathToken(lastTokenObject)) {
      throw new IllegalStateException("getNextPathInList cannot be invoked for non list parseModels.");
    }
    int lastToken = (Integer) lastTokenObject;
    Object[] toPath = Arrays.copyOf(path, path.length);
    if (isNext) {
      toPath[path.length - 1] = lastToken + 1;
    } else {
      toPath[path.length - 1] = lastToken - 1;
    }
    return toPath;
  }

}
