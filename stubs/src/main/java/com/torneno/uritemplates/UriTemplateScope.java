// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.uritemplates;

/**
 * Stand-in for the platform's URI template scopes.
 */
public enum UriTemplateScope {
  APPLICATION
}
