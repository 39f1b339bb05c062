package com.torneno.exprdesigner.variablebindingsutils;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Class responsible for creating VariableBindingsTokens objects.  We use this
 * class because we need to parse name strings (which may contain . characters
 * and single quotes).  Because of this, String.split(".") may split strings in
 * the wrong places, so we need this special parser.
 *
 */
public final class VariableBindingsTokenGenerator
{
  private static final VariableBindingsTokenGenerator tokenGenerator = new VariableBindingsTokenGenerator();
  
  private static final char SINGLE_QUOTE = '\'';
  private static final char DOT = '.';

  private VariableBindingsTokenGenerator()
  {
    ; // Private constructor for Singleton
  }
  
  public static VariableBindingsTokenGenerator getInstance()
  {
    return tokenGenerator;
  }
  
  /**
   * Splits the term at the first '!' into the domain (index 0) and the rest
   * of the term.  No check is made that a domain is actually present.
   */
  public VariableBindingsTokens generateDomainTokens(String term)
  {
    // The limit of 2 keeps any later '!' in the second token. A term with no '!' yields a single
    // token.
    return new VariableBindingsTokens(Arrays.asList(term.split("!", 2)), true);
  }
  
  /**
   * Breaks a name into tokens by splitting up the name by dots.  This is not a
   * simple String.split(".") because field names can contain single quotes, 
   * which can wrap a single name.  Because of this, this method must parse the
   * string one char at a time to break down the string appropriately.
   */
  public VariableBindingsTokens generateTokens(
      String term, boolean includeSingleQuotes)
  {
    // For example, "a.'b.c'.d" gives a, b.c, d, or a, 'b.c', d when quotes are kept.
    boolean inSingleQuote = false;
    List<String> tokens = Lists.newArrayList();
    StringBuilder tokenBuilder = new StringBuilder();
    for (int i = 0; i < term.length(); i++)
    {
      char currentChar = term.charAt(i);
      if (currentChar == SINGLE_QUOTE && inSingleQuote && term.startsWith("''", i))
      {
        // a doubled quote inside quotes stands for one quote of the name
        tokenBuilder.append(includeSingleQuotes ? "''" : "'");
        i++;
      }
      else if (currentChar == SINGLE_QUOTE)
      {
        // the quotes themselves are only kept in the tokens when requested
        inSingleQuote = !inSingleQuote;
        if (includeSingleQuotes)
        {
          tokenBuilder.append(SINGLE_QUOTE);
        }
      }
      else if (currentChar == DOT)
      {
        // dots wrapped by single quotes are part of the name
        if (inSingleQuote)
        {
          tokenBuilder.append(currentChar);
        }
        // Otherwise, this dot means we should immediately start a new token
        else
        {
          // Empty tokens are kept, so "a..b" gives a, "", b, and a trailing dot gives a final
          // empty token.
          tokens.add(tokenBuilder.toString());
          tokenBuilder = new StringBuilder();
        }
      }
      else
      {
        tokenBuilder.append(currentChar);
      }
    }
    // token we've created on the last iteration
    tokens.add(tokenBuilder.toString());
    // The last token is always added, so an empty term yields one empty token.
    return new VariableBindingsTokens(tokens);
  }
}
