/*
 * Holds a token list made by the token generator, optionally marked as domain-split so that token
 * 0 is the domain and token 1 is the rest of the term. The domain accessors throw
 * IllegalArgumentException when that mark is absent.
 */
package com.torneno.exprdesigner.variablebindingsutils;

import com.google.common.base.Preconditions;

import java.util.List;

public final class VariableBindingsTokens
{
  private static final String DOMAIN_NOT_PRESENT = 
      "A Domain must be present to perform this operation";
  private static final String SINGLE_QUOTE_STRING = "'";
  private static final char SINGLE_QUOTE_CHAR = '\'';
  
  private List<String> tokens;
  private boolean hasDomain;
  
  public VariableBindingsTokens(List<String> tokens)
  {
    this(tokens, false);
  }
  
  public VariableBindingsTokens(List<String> tokens, boolean hasDomain)
  {
    this.tokens = tokens;
    this.hasDomain = hasDomain;
  }

  public List<String> getTokens()
  {
    return tokens;
  }
  
  public String getDomain()
  {
    Preconditions.checkArgument(this.hasDomain, DOMAIN_NOT_PRESENT);
    String domainToken = tokens.get(0);
    // A leading quote belongs to the whole term: "'sys!a.b" splits into "'sys" and "a.b", so
    // getDomain gives "sys" and getTermWithoutDomain returns "'a.b".
    if (domainToken.charAt(0) == SINGLE_QUOTE_CHAR)
    {
      return domainToken.substring(1);
    }
    else
    {
      return domainToken;
    }
  }
  
  public String getTermWithoutDomain()
  {
    Preconditions.checkArgument(this.hasDomain, DOMAIN_NOT_PRESENT);
    String domainToken = tokens.get(0);
    String termToken = tokens.get(1); // the part after the domain
    if (domainToken.charAt(0) == SINGLE_QUOTE_CHAR)
    {
      return SINGLE_QUOTE_STRING + termToken;
    }
    else
    {
      return termToken; 
    }
  }
}
