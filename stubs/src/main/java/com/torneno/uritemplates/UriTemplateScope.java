package com.torneno.uritemplates;

/**
 * Stand-in for the platform's URI template scopes.
 */
public enum UriTemplateScope {
  APPLICATION
}
