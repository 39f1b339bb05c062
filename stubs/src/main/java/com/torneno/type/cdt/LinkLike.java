package com.torneno.type.cdt;

/**
 * Stand-in for the platform's hypermedia link type.
 */
public interface LinkLike {
}
