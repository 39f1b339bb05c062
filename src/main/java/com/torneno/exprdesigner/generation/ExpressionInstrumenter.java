/*
 * Decides which parse-model nodes may be wrapped in an a!expd_designInfo call, and does the
 * wrapping on a StringBuilder that holds the node's expression text. canBeInstrumented rejects
 * null nodes, expressions, literals, nodes with a save or list-of-save subtype, and blacklisted
 * system rules or functions. canChildrenBeInstrumented and canChildBeInstrumented add parent-level
 * checks on top of it. instrumentExpression requires canBeInstrumented to hold. It inserts the
 * call prefix at the given index and appends the remaining arguments and closing paren at the end,
 * so the text from that index onward becomes one argument of the call. The blacklists are static
 * sets built lazily and shared by all callers.
 */
package com.torneno.exprdesigner.generation;

import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenText;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNodeSubtype;
import com.torneno.exprdesigner.ParseModelTokenList;
import com.torneno.exprdesigner.util.ExpressionTokensIndenter;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ExpressionInstrumenter {

  /**
   * Sole instance; the constructor is private and the class keeps no per-instance state.
   */
  public static final ExpressionInstrumenter INSTANCE = new ExpressionInstrumenter();
  private static final ParseModelNodeSubtype SAVE_SUBTYPE =
      ParseModelNodeSubtype.fromTypeId(AppianTypeLong.SAVE);
  private static final ParseModelNodeSubtype SAVE_LIST_SUBTYPE =
      ParseModelNodeSubtype.fromTypeId(AppianTypeLong.LIST_OF_SAVE);
  
  /**
   * The first three arguments of the call. The wrapped text follows directly after the trailing
   * comma, and the path, path value and pass-through flag are appended after it.
   */
  private static final String DESIGN_INFO_CALL_PREFIX =
      "a!expd_designInfo(path!value,model!parseModel,";
  private static final String PATH_VALUE = "path!value";
  private static final String CLOSE_PAREN = Lex.Token.CLOSE_PAREN.getText();
  private static final String OPEN_BRACE = Lex.Token.OPEN_BRACE.getText();
  private static final String CLOSE_BRACE = Lex.Token.CLOSE_BRACE.getText();
  private static final char DOUBLE_QUOTES = '"';
  private static final String COMMA = Lex.Token.COMMA.getText();
  private static final String SAVE_INTO = "saveInto";
  
  /**
   * All three sets stay null until the first isModelInBlacklist call runs initBlacklists. A null
   * system-rule set is the only "not built yet" signal.
   */
  private static Set<String> sysRuleInstrBlackList = null;
  private static Set<String> functionInstrBlackList = null;
  private static Set<String> childrenInstrBlackList = null;
  
  private ExpressionInstrumenter() {
  }
  
  /**
   * Entries are lowercase because every lookup lowercases the model name before calling contains.
   */
  private static void initBlacklists() {
    sysRuleInstrBlackList = new HashSet<>();
    functionInstrBlackList = new HashSet<>();
    childrenInstrBlackList = new HashSet<>();
    
    sysRuleInstrBlackList.add("documentdownloadlink");
    sysRuleInstrBlackList.add("documentimage");
    sysRuleInstrBlackList.add("dynamiclink");
    sysRuleInstrBlackList.add("newsentrylink");
    sysRuleInstrBlackList.add("processtasklink");
    sysRuleInstrBlackList.add("recordlink");
    sysRuleInstrBlackList.add("safelink");
    sysRuleInstrBlackList.add("submitlink");
    sysRuleInstrBlackList.add("userrecordlink");
    sysRuleInstrBlackList.add("webimage");
    sysRuleInstrBlackList.add("webvideo");
    
    functionInstrBlackList.add("save");
    
    childrenInstrBlackList.add("barchartfield");
    childrenInstrBlackList.add("columnchartfield");
    childrenInstrBlackList.add("gridfield");
    childrenInstrBlackList.add("gridlayout");
    childrenInstrBlackList.add("gridlayoutcolumns");
    childrenInstrBlackList.add("recordgridlayoutcolumns");
    childrenInstrBlackList.add("gridlayoutcolumn");
    childrenInstrBlackList.add("imagefield");
    childrenInstrBlackList.add("linechartfield");
    childrenInstrBlackList.add("linkfield");
    childrenInstrBlackList.add("piechartfield");
    childrenInstrBlackList.add("richtextdisplayfield");
    childrenInstrBlackList.add("videofield");
    childrenInstrBlackList.add("milestonefield");
  }
  
  /**
   * Synchronized so concurrent first calls cannot both build the sets. Checking only the
   * system-rule set is enough because initBlacklists fills all three at once.
   */
  private static synchronized boolean isModelInBlacklist(ParseModel parseModel) {
    if (sysRuleInstrBlackList == null) {
      initBlacklists();
    }
    return isSystemRuleInBlacklist(parseModel, sysRuleInstrBlackList) ||
        isFunctionInBlacklist(parseModel, functionInstrBlackList);
  }

  /**
   * Reads childrenInstrBlackList without initializing it. It is reached only from
   * canChildrenBeInstrumented after canBeInstrumented returned true, which has already run
   * isModelInBlacklist and built the sets. That order must be kept.
   */
  private static boolean areChildrenInBlacklist(ParseModel parseModel) {
    return isSystemRuleInBlacklist(parseModel, childrenInstrBlackList);
  }
  
  /**
   * Matches system rules only, case-insensitively. A function with a listed name does not match.
   */
  private static boolean isSystemRuleInBlacklist(ParseModel parseModel, Set<String> blackList) {
    return parseModel.isSystemRule() && blackList.contains(parseModel.getName().toLowerCase());
  }
  
  private static boolean isFunctionInBlacklist(ParseModel parseModel, Set<String> blackList) {
    return parseModel.isFunction() && blackList.contains(parseModel.getName().toLowerCase());
  }
  
  /**
   * Stricter than canBeInstrumented. For example, a gridfield system rule can be wrapped itself,
   * but its children cannot, and neither can the children of any user rule.
   */
  public boolean canChildrenBeInstrumented(ParseModel parseModel) {
    return canBeInstrumented(parseModel)
        && !parseModel.isUserRule()
        && !areChildrenInBlacklist(parseModel);
  }
  
  /**
   * The null check comes first so the later calls never see null. The blacklist lookup comes last,
   * so it, and the lazy set creation, runs only for nodes that passed every other test.
   */
  public boolean canBeInstrumented(ParseModel parseModel) {
    return parseModel != null
        && !parseModel.isExpression()
        && !parseModel.isLiteral()
        && canSubtypeBeInstrumented(parseModel.getSubtypes())
        && !isModelInBlacklist(parseModel);
  }

  /**
   * Any save or list-of-save subtype rejects the node. An empty set of subtypes passes.
   */
  private static boolean canSubtypeBeInstrumented(Iterable<ParseModelNodeSubtype> subtypes) {
    for (ParseModelNodeSubtype subtype : subtypes) {
      if (SAVE_SUBTYPE.equals(subtype) || SAVE_LIST_SUBTYPE.equals(subtype)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * instrumentIndex is where the prefix is inserted. Everything from there to the end of the
   * builder ends up inside the call.
   */
  public void instrumentExpression(StringBuilder expressionSb, ParseModel parseModel, int instrumentIndex,
      boolean passThrough) {
    Preconditions.checkArgument(canBeInstrumented(parseModel),
        "Precondition failure: canBeInstrumented(parseModel) was false.");
    final List<String> prependedTokens = parseModel.getPrependedTokens();
    
    // For a rule input whose prepended tokens contain an assignment, the insertion point moves
    // just past that token. This keeps the input name and assignment outside the call. For
    // example, an assignment token beginning at 7 turns an instrumentIndex of 100 into 108.
    if(parseModel.isRuleInput() && !prependedTokens.isEmpty()) {
      final ParseModelTokenList tokens =
        ExpressionTokensIndenter.toParseModelTokenList(prependedTokens);
      if(tokens.hasTokenType(TokenText.TokenTextType.ASSIGNMENT)) {
        final TokenText assignmentToken = tokens.get(
            tokens.getIndexOfByType(TokenText.TokenTextType.ASSIGNMENT));
        final int assignmentTokenIndex = assignmentToken.getBeginIndex(); 
         instrumentIndex += (assignmentTokenIndex + 1);
      }     
    }    
    
    // The insert happens before the appends. Appending goes to the end, so it does not depend on
    // the shifted index.
    expressionSb.insert(instrumentIndex, DESIGN_INFO_CALL_PREFIX);
    expressionSb.append(COMMA);
    appendPathExpression(expressionSb, parseModel.getPath());
    expressionSb.append(COMMA);
    expressionSb.append(PATH_VALUE);
    expressionSb.append(COMMA);
    // The flag becomes the last boolean argument of the call.
    if (passThrough) {
      expressionSb.append("fn!true()");
    } else {
      expressionSb.append("fn!false()");
    }
    expressionSb.append(CLOSE_PAREN);
  }
  
  /**
   * Renders the path as a braced list, quoting strings and appending other elements through their
   * string form. For example, the path "contents", 2 becomes {"contents",2}, and an empty path
   * becomes {}.
   */
  private static void appendPathExpression(StringBuilder expressionSb, Object[] path) {
    expressionSb.append(OPEN_BRACE);
    Iterator<Object> it = Arrays.asList(path).iterator();
    while (it.hasNext()) {
      Object next = it.next();
      if (String.class.isInstance(next)) {
        expressionSb.append(DOUBLE_QUOTES);
        expressionSb.append(next);
        expressionSb.append(DOUBLE_QUOTES);
      } else {
        expressionSb.append(next);
      }
      if (it.hasNext()) {
        expressionSb.append(COMMA);
      }
    }
    expressionSb.append(CLOSE_BRACE);
  }
  
  /**
   * Even when the parent's children are allowed, a saveInto argument of a system rule (compared
   * ignoring case) is never wrapped.
   */
  public boolean canChildBeInstrumented(ParseModel parent, ParseModel child) {
    return canChildrenBeInstrumented(parent)
        && !(parent.isSystemRule() && SAVE_INTO.equalsIgnoreCase(child.getElementName()));
  }
  
}
