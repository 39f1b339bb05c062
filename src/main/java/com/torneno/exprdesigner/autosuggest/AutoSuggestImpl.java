package com.torneno.exprdesigner.autosuggest;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.TokenList;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.TokenText.TokenTextType;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.ExpressionSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Auto-suggestions from the providers the caller hands in. The capture point is the end of the
 * text: the partial token is the name the text ends in (or an unclosed quoted name such as
 * 'type!Fo), and the parent function is the innermost call still open there, by its full name
 * ("fn!sum" for "sum("). The first provider, by priority, that claims the capture point as
 * exclusive is the only one asked; otherwise all are, lower priority first, and the suggestions of
 * prepending providers come before those of appending ones. The result is a list of
 * ExpressionSuggestion of at most BATCH_SIZE items.
 */
public class AutoSuggestImpl implements AutoSuggest {
  private final List<AutoSuggestionProvider> providers;

  public AutoSuggestImpl(List<AutoSuggestionProvider> providers) {
    this.providers = new ArrayList<>(providers);
    this.providers.sort(Comparator.comparingInt(AutoSuggestionProvider::priority));
  }

  @Override
  public TypedValue getSuggestions(ServiceContext sc, String text, TypedValue keyword) {
    return getSuggestions(sc, text, keyword, text, AutoSuggestSource.TEXT, ExpressionEditorContext.ANY, null, null);
  }

  /**
   * The keyword goes to the providers as the capture type. The expression text, data servers version
   * and user name have no place in the provider API: the capture point comes from the text alone.
   */
  @Override
  public TypedValue getSuggestions(ServiceContext sc, String text, TypedValue keyword, String expressionText,
      AutoSuggestSource autoSuggestSource, ExpressionEditorContext expressionEditorContext, Long dataServersVersionId,
      String userName) {
    TokenList tokens = new Lex(text, false).getTokens();
    String partialToken = getPartialToken(text, tokens);
    String parentFunction = getParentFunction(tokens, partialToken == null ? tokens.size() : tokens.size() - 1);

    List<AutoSuggestionProvider> asked = providers;
    for (AutoSuggestionProvider provider : providers) {
      if (provider.isExclusive(text, parentFunction, autoSuggestSource, partialToken)) {
        asked = Collections.singletonList(provider);
        break;
      }
    }

    List<ExpressionSuggestion> front = new ArrayList<>();
    List<ExpressionSuggestion> back = new ArrayList<>();
    for (AutoSuggestionProvider provider : asked) {
      (provider.shouldPrependSuggestions() ? front : back).addAll(provider.getSuggestions(sc, text, keyword,
          parentFunction, autoSuggestSource, expressionEditorContext, partialToken));
    }
    front.addAll(back);
    List<ExpressionSuggestion> batch = front.subList(0, Math.min(BATCH_SIZE, front.size()));
    return new TypedValue(Type.getType(ExpressionSuggestion.QNAME).listOf().getTypeId(),
        batch.toArray(new ExpressionSuggestion[0]));
  }

  /**
   * The text of the last token if it is a name, or an unclosed quoted name, that reaches the end of
   * the text; otherwise null.
   */
  private static String getPartialToken(String text, TokenList tokens) {
    if (tokens.isEmpty()) {
      return null;
    }
    TokenText last = tokens.getLast();
    String lastText = last.toString();
    boolean name = last.getTokenType() == TokenTextType.FUNCTIONAL
        || last.getTokenType() == TokenTextType.UNKNOWN && lastText.matches("(?s)([\\w@]*!)?'.*");
    return name && last.getBeginIndex() + lastText.length() == text.length() ? lastText : null;
  }

  /**
   * The full name of the function whose "(" before tokens[end] is the innermost one still open;
   * lists, brackets and bare parentheses in between are passed over. Null outside any call.
   */
  private static String getParentFunction(TokenList tokens, int end) {
    int depth = 0;
    for (int i = end - 1; i >= 0; i--) {
      TokenTextType type = tokens.get(i).getTokenType();
      if (type == TokenTextType.CLOSE_PAREN || type == TokenTextType.CLOSE_BRACE
          || type == TokenTextType.CLOSE_BRACKET) {
        depth++;
      } else if (type == TokenTextType.OPEN_PAREN || type == TokenTextType.OPEN_BRACE
          || type == TokenTextType.OPEN_BRACKET) {
        if (depth > 0) {
          depth--;
        } else if (type == TokenTextType.OPEN_PAREN && i > 0
            && tokens.get(i - 1).getTokenType() == TokenTextType.FUNCTIONAL) {
          return getFullName(tokens.get(i - 1).toString());
        }
      }
    }
    return null;
  }

  /** The name with its domain; a name without one is a function of the fn domain. */
  private static String getFullName(String function) {
    Domain domain = AutoSuggestDomainUtils.getDomain(function);
    return (domain == Domain.DEFAULT ? Domain.FN : domain).getDomainName() + AutoSuggestDomainUtils.DOMAIN_DELIMITER
        + AutoSuggestDomainUtils.dropDomain(function);
  }
}
