// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's content service: it knows only the rules a caller has registered in
 * it, each with whether the current user may edit it.
 */
public class ContentService {
  private final Map<Long, Boolean> editableById = new HashMap<>();

  public void registerRule(Long contentId, boolean canEdit) {
    editableById.put(contentId, canEdit);
  }

  public boolean canEdit(Long contentId) throws InvalidContentException {
    Boolean canEdit = editableById.get(contentId);
    if (canEdit == null) {
      throw new InvalidContentException(contentId);
    }
    return canEdit;
  }
}
