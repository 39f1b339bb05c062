package com.torneno.exprdesigner.data;

import com.torneno.suiteapi.type.Datatype;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Stops at the first type reached twice, so walking a self-referencing type ends.
 */
public class FiniteDatatypeIndexer extends DatatypeIndexer {

  // Never index into a type twice so that indexing always terminates
  private Set<Long> typesIndexed = Sets.newHashSet();
  private boolean completedCircularCycle = false;

  public FiniteDatatypeIndexer(Datatype type) {
    super(type);
    // The id recorded here is that of the scalar type, the element type of a list.
    typesIndexed.add(getDatatypeAtCurrentIndex().getId());
  }

  @Override
  public void indexTo(String fieldName) {
    super.indexTo(fieldName);

    // True when the scalar type just reached was already visited. After that every field counts as
    // invalid and the current type as not indexable.
    completedCircularCycle = !typesIndexed.add(super.getDatatypeAtCurrentIndex().getId());
  }

  @Override
  public boolean isInvalidIndex(Datatype propertyType) {
    return super.isInvalidIndex(propertyType) || completedCircularCycle;
  }

  @Override
  public boolean canIndexIntoCurrentType() {
    return !completedCircularCycle && super.canIndexIntoCurrentType();
  }
}
