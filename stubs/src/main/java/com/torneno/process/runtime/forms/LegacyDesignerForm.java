package com.torneno.process.runtime.forms;

/**
 * Stand-in for the platform's form designer settings: only the form formats.
 */
public class LegacyDesignerForm {
  public enum FormFormats {
    NORMAL
  }
}
