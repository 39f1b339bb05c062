// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.services;

/**
 * Stand-in for the platform's user context, passed to services as an opaque value. The real one
 * carries the user's session and rights.
 */
public class ServiceContext {
}
