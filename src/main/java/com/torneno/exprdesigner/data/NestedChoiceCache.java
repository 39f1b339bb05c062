/*
 * Keeps one process-wide Guava cache that maps a type id plus an array of filter ids to a
 * PartiallyPopulatedNestedChoice. The cache is bounded by total weight, and a value's weight is
 * the number of nodes in its nested choice tree. To weigh a value, the tree is rebuilt through a
 * type service that is fetched on first use with the administrator context. get returns null on a
 * miss, and callers fill the cache with put.
 */
package com.torneno.exprdesigner.data;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;

import java.util.Arrays;
import java.util.List;

/**
 * A Guava-backed {@link Cache} for NestedChoice objects.
 */
public final class NestedChoiceCache {

  private static final NestedChoiceCache instance = new NestedChoiceCache();
  /**
   * This bounds the total node count across all entries, not the number of entries.
   */
  private static final long NUM_NESTED_CHOICES_TO_CACHE = 45_000;
  /**
   * Only sizes the initial table; it places no limit on the cache.
   */
  private static final int NUM_PRIMITIVE_TYPES_TO_CACHE = 300; 
  private final Cache<NestedChoiceCacheKey, PartiallyPopulatedNestedChoice> cache =
    CacheBuilder.newBuilder()
    .weigher(new NestedChoiceWeigher())
    .initialCapacity(NUM_PRIMITIVE_TYPES_TO_CACHE)
    .maximumWeight(NUM_NESTED_CHOICES_TO_CACHE)
    .build();
  
  /**
   * Left null until the first entry is weighed.
   */
  private ExtendedDataTypeProvider datatypeProvider;

  private NestedChoiceCache() {
  }

  public static NestedChoiceCache getCache() {
    return instance;
  }

  /**
   * A new key is built on every call, and filter arrays are compared by content, so an equal but
   * separate array still finds the entry.
   */
  public PartiallyPopulatedNestedChoice get(Long typeId, Long[] filterIds) {
    return cache.getIfPresent(new NestedChoiceCacheKey(typeId, filterIds));
  }

  public void put(Long typeId, Long[] filterIds, PartiallyPopulatedNestedChoice nestedChoice) {
    cache.put(new NestedChoiceCacheKey(typeId, filterIds), nestedChoice);
  }

  public void clear() {
    this.cache.invalidateAll();
  }

  /* Private methods */

  private ExtendedDataTypeProvider getDatatypeProvider() {
    if (this.datatypeProvider == null) {
      this.datatypeProvider = ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext());
    }
    return this.datatypeProvider;
  }

  private static final class NestedChoiceCacheKey {
    private Long typeId;
    private Long[] filterIds;

    NestedChoiceCacheKey(Long typeId, Long[] filterIds) {
      this.typeId = typeId;
      this.filterIds = filterIds;
    }

    @Override
    public int hashCode() {
      // typeId must not be null or this throws. A null filter array hashes to 0 and is equal only
      // to another null array.
      return typeId.hashCode() + Arrays.hashCode(filterIds);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }

      if (getClass() != obj.getClass()) {
        return false;
      }

      NestedChoiceCacheKey other = (NestedChoiceCacheKey) obj;
      return typeId.equals(other.typeId)
          && Arrays.equals(filterIds, other.filterIds);
    }
  }

  private final class NestedChoiceWeigher implements Weigher<NestedChoiceCacheKey, PartiallyPopulatedNestedChoice> {
    @Override
    public int weigh(NestedChoiceCacheKey key, PartiallyPopulatedNestedChoice value) {
      // Guava weighs an entry when it is stored, so each put rebuilds the full tree once.
      NestedChoice nestedChoice = value.getSourceNestedChoice(getDatatypeProvider());
      return getWeight(nestedChoice);
    }
  }

  @VisibleForTesting
  static int getWeight(NestedChoice nestedChoice) {
    // Example: a root with two children, one of which has its own child, weighs 1 + 1 + (1 + 1) =
    // 4.
    if (null == nestedChoice) {
      return 0;
    }

    int weight = 1;
    List<NestedChoice> children = nestedChoice.getNestedChoices();
    if (null != children) {
      for (NestedChoice child : children) {
        weight += getWeight(child);
      }
    }
    return weight;
  }
}
