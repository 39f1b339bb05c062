/*
 * Remembers one field map per type id, so each datatype's properties are read once and then
 * reused. Every caller shares the single instance returned by getInstance. A lookup that finds
 * nothing resolves the id to its datatype, builds the map and stores it. Nothing is ever evicted,
 * and only clearCache empties the store.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.Datatype;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;

public final class DatatypeFieldsCache {

  private static DatatypeFieldsCache datatypeFieldsCache = new DatatypeFieldsCache();

  private final Map<Long,DatatypeFieldMap> cache = Maps.newHashMap();

  private DatatypeFieldsCache() {
  }

  public static DatatypeFieldsCache getInstance() {
    return datatypeFieldsCache;
  }

  public DatatypeFieldMap getDatatypeFieldMap(final Long typeId) {
    final DatatypeFieldMap current = cache.get(typeId);
    if (current != null) {
      return current;
    }

    // A key is present but holds null only if null was stored under it; the null is returned
    // without resolving the type again.
    if (cache.containsKey(typeId)) {
      return null;
    }
    // On a miss, the id is resolved through the type system before the map is built, and the
    // resulting map is kept for every later call.
    Datatype type = Type.getType(typeId).getDatatype();
    return putType(typeId, type);
  }

  private DatatypeFieldMap putType(final Long typeId, final Datatype type) {
    DatatypeFieldMap dataTypeFieldMap = new DatatypeFieldMap(type);
    cache.put(typeId, dataTypeFieldMap);
    return dataTypeFieldMap;
  }

  @VisibleForTesting
  public void clearCache() {
    cache.clear();
  }

}
