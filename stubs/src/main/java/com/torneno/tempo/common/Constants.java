// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.tempo.common;

/**
 * Stand-in for the platform's web constants: only the link relations.
 */
public final class Constants {
  private Constants() {
  }

  public enum LinkRel {
    UPDATE("update"), SELF("self");

    private final String name;

    LinkRel(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
