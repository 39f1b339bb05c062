package com.torneno.exprdesigner.autosuggest;

/**
 * There are a bunch of distict ways to access the auto-suggest feature, sometimes
 * with different behavior.
 */
public enum AutoSuggestSource {
  /**
   * Auto-suggest was triggered by something the user typed in the editor
   */
  TEXT("text"),

  /**
   * Auto-suggest was triggered by clicking on the "functions" shortcut button
   */
  FUNCTIONS_SHORTCUT("functionsShortcut"),

  /**
   * Auto-suggest was triggered by clicking on the left pane's "functions" button
   */
  FUNCTIONS_BUTTON("functionsButton"),

  /**
   * The editor is in domain mode and was triggered by clicking the "domains" shortcut
   * button (the list of available domains)
   */
  DOMAINS_SHORTCUT("domainsShortcut"),

  /**
   * The editor is in domain mode and was triggered by clicking the "domains" button
   * in the left pane (the list of available type values)
   */
  DOMAINS_BUTTON("domainsButton"),

  /**
   * Access to the auto-suggest feature by clicking a clickable token in the editor
   */
  TOKEN_CLICK("tokenClick"),

  /**
   * Access to the auto-suggest from the left pane
   */
  LEFT_PANE("leftPane");

  /**
   * The external key matched by fromKey, distinct from the constant name.
   */
  private final String key;

  AutoSuggestSource(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  /**
   * The match is exact and case-sensitive against the key, not the constant name. An unknown or
   * null key returns null, which callers must handle.
   */
  public static AutoSuggestSource fromKey(String key) {
    for (AutoSuggestSource autoSuggestSource : values()) {
      if (autoSuggestSource.getKey().equals(key)) {
        return autoSuggestSource;
      }
    }

    return null;
  }
}
