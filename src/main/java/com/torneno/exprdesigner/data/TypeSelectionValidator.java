/*
 * Checks whether a sequence of field names can be selected one after another, starting from a
 * datatype. Each call uses a fresh DatatypeIndexer, so separate checks share no state.
 */
package com.torneno.exprdesigner.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.Datatype;

/**
 * Object for verifying whether a selection of fields can be made on a datatype.
 */
public class TypeSelectionValidator {

  private Datatype datatype;

  public static TypeSelectionValidator create(Type type) {
    return new TypeSelectionValidator(type.getDatatype());
  }

  public TypeSelectionValidator(Datatype dataType) {
    datatype = dataType;
  }

  /**
   * An empty array is valid. The check stops at the first field that is missing or would index
   * into a list of lists.
   */
  public boolean isValidSelection(String[] indices) {
    DatatypeIndexer indexer = new DatatypeIndexer(datatype);
    for (String index : indices) {
      if (!indexer.canIndexToField(index)) {
        return false;
      }

      indexer.indexTo(index);
    }

    return true;
  }

}
