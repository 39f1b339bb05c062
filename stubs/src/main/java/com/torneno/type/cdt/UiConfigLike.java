// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.type.cdt;

/**
 * Stand-in for the platform's UI configuration type, handed on to the UI service unread.
 */
public interface UiConfigLike {
}
