package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * Thrown when a content id names no content.
 */
public class InvalidContentException extends AppianException {
  public InvalidContentException(Long contentId) {
    super("No content with id " + contentId);
  }
}
