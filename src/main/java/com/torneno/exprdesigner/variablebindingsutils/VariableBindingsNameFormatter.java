package com.torneno.exprdesigner.variablebindingsutils;

import com.torneno.exprdesigner.data.DatatypeFieldMap;
import com.torneno.exprdesigner.data.DatatypeFieldsCache;
import com.torneno.exprdesigner.data.DatatypeIndexer;
import com.torneno.exprdesigner.data.VariableSignature;

import java.util.List;
import java.util.regex.Pattern;

public final class VariableBindingsNameFormatter
{
  private static final DatatypeFieldsCache fieldCache = DatatypeFieldsCache.getInstance();
  private static final Pattern VALID_EXPRESSIONABLE_CHARS = Pattern.compile("^[a-zA-Z0-9_@]+$");
  /**
   * An optional domain of letters followed by '!', then the same characters as the plain pattern:
   * "pv!count" passes and "pv!my count" does not.
   */
  private static final Pattern VALID_EXPRESSIONABLE_CHARS_AFTER_DOMAIN = 
      Pattern.compile("^([a-zA-Z]+\\!)?[a-zA-Z0-9_@]+$");
  private static final String EMPTY_STRING = "";
  private static final char DOT = '.';
  private static final char SINGLE_QUOTE = '\''; 
  private static final char DOT_CHAR = '.';
    
  private VariableBindingsNameFormatter()
  {
    ; // Utility formatter class
  }
  
  public static String formatPathDisplayName(List<String> tokens, VariableSignature variable)
  {
    int tokensSize = tokens.size();

    // An empty path has no display name. A one-token path shows the variable's own name with its
    // domain rather than the token.
    if (tokensSize == 0)
    {
      return null;
    }
    if (tokensSize == 1)
    {
      return formatDisplayName(variable.getNameWithDomain());
    }
    
    DatatypeIndexer indexer = new DatatypeIndexer(variable.getType().getDatatype());
    StringBuilder stringBuilder = new StringBuilder(); 
    
    // The first token is the variable itself and is never indexed; only the tokens after it are
    // fields.
    stringBuilder.append(formatDisplayName(tokens.get(0)));
    
    for (int i = 1; i < tokensSize; i++)
    {
      String fieldName = tokens.get(i); // get System Name
      // If the current datatype cannot reach any one field, the whole path has no display name.
      if (!indexer.canIndexToField(fieldName))
      {
        return null;
      }
      stringBuilder.append(DOT_CHAR);
      /*
       * DatatypeIndexer carries with it a pointer to the working Datatype.  The
       * indexer's datatype is the root context of the field name we're iterating
       * over so we use its Id to perform the cache lookup for the DatatypeFieldMap.
       */
      DatatypeFieldMap fieldProperties = fieldCache.getDatatypeFieldMap(
          indexer.getDatatypeAtCurrentIndex().getId());
      String systemFormattedFieldName = fieldProperties.getSystemFormattedFieldName(fieldName);
      stringBuilder.append(formatDisplayName(systemFormattedFieldName));
      // Indexing comes after the lookup, so the next field is resolved against this field's type.
      indexer.indexTo(fieldName); // use System name for indexing
    }
    return stringBuilder.toString();
  }

  public static String formatDisplayName(String name)
  {
    if (null == name || name.equals(EMPTY_STRING))
    {
      return null;
    }
    // Names containing a dot are quoted so they read as one segment, e.g. "a.b" becomes "'a.b'".
    if (name.indexOf(DOT) >= 0)
    {
      return wrapNameInSingleQuotes(name);
    }
    return name;
  }
  
  public static String formatPathExpressionableName(List<String> tokens)
  { 
    if (tokens.size() == 0)
    {
      return null;  
    }
    if (tokens.size() == 1)
    {
      return formatExpressionableName(tokens.get(0), true);
    }
    
    StringBuilder stringBuilder = new StringBuilder();
    // Only the first token may carry a domain prefix; the later tokens are field names.
    stringBuilder.append(formatExpressionableName(tokens.get(0), true));
    for (int i = 1; i < tokens.size(); i++)
    {
      stringBuilder.append(DOT);
      stringBuilder.append(formatExpressionableName(tokens.get(i), false));
    }
    return stringBuilder.toString();
  }
  
  public static String formatExpressionableName(String name, boolean hasDomainSpecifier)
  {
    if (null == name || name.equals(EMPTY_STRING))
    {
      return null;
    }
    // A name that needs quoting is wrapped whole, e.g. "it's" becomes "'it''s'". Any single quote
    // counts as special, so a doubled quote always ends up inside a wrapper.
    boolean hasSpecialCharacters = (hasDomainSpecifier && hasSpecialCharactersAfterDomain(name))
        || (!hasDomainSpecifier && hasSpecialCharacters(name));        
    int length = name.length();
    /*
     * the preallocated buffer will be resized if any single quotes are added but we precalculate it
     * to avoid reallocation if possible
     */
    StringBuilder stringBuilder = new StringBuilder(length + (hasSpecialCharacters ? 2 : 0));
    if (hasSpecialCharacters)
    {
      stringBuilder.append(SINGLE_QUOTE);
    }
    for (int i = 0; i < length; i++)
    {
      char character = name.charAt(i);
      stringBuilder.append(character);
      // single quotes need to be escaped
      if (character == SINGLE_QUOTE)
      {
        stringBuilder.append(SINGLE_QUOTE);
      }
    }
    if (hasSpecialCharacters)
    {
      stringBuilder.append(SINGLE_QUOTE);
    }
    return stringBuilder.toString();
  }
  
  private static String wrapNameInSingleQuotes(String name)
  {
    return SINGLE_QUOTE + name + SINGLE_QUOTE;
  }
  
  private static boolean hasSpecialCharactersAfterDomain(String name)
  {
    // returns true if the remaining string is anything but alphanumeric
    return !VALID_EXPRESSIONABLE_CHARS_AFTER_DOMAIN.matcher(name).matches();
  }
  
  private static boolean hasSpecialCharacters(String name)
  {
    // returns true if there are ANY non-alphanumeric characters in name
    return !VALID_EXPRESSIONABLE_CHARS.matcher(name).find();
  }
}
