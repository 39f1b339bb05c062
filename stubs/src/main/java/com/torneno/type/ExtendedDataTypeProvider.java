package com.torneno.type;

/**
 * Stand-in for the platform's data type service, which serves the definitions of data types. The
 * designer only passes it on; the types it needs come from the core's type registry.
 */
public interface ExtendedDataTypeProvider {
}
