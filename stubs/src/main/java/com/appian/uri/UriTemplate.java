// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.appian.uri;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's URI template: "{name}" parts are replaced by the values of the map.
 */
public class UriTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\{([^}]*)\\}");
  private final String template;

  public UriTemplate(String template) {
    this.template = template;
  }

  public String expand(Map<String, ?> variables) {
    Matcher matcher = VARIABLE.matcher(template);
    StringBuffer expanded = new StringBuffer();
    while (matcher.find()) {
      Object value = variables.get(matcher.group(1));
      matcher.appendReplacement(expanded, Matcher.quoteReplacement(value == null ? "" : value.toString()));
    }
    matcher.appendTail(expanded);
    return expanded.toString();
  }
}
