// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.type;

/**
 * Stand-in for the platform's data type service, which serves the definitions of data types. The
 * designer only passes it on; the types it needs come from the core's type registry, where a caller
 * adds its own record types with Type.defineRecordType.
 */
public interface ExtendedDataTypeProvider {
}
