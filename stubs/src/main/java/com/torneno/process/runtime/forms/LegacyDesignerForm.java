// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.process.runtime.forms;

/**
 * Stand-in for the platform's form designer settings: only the form formats.
 */
public class LegacyDesignerForm {
  public enum FormFormats {
    NORMAL
  }
}
