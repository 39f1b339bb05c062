package com.torneno.type;

/**
 * The ids of the built-in data types. They are the very Long objects that Type.getTypeId()
 * returns, all within -128..127 so that boxing gives the same cached objects. A list type's id is
 * its element type's id plus 64; ids from 21 to 63 are given to the CDT types as they are
 * registered.
 */
public final class AppianTypeLong {
  public static final Long NULL = 1L;
  public static final Long BOOLEAN = 2L;
  public static final Long INTEGER = 3L;
  public static final Long DOUBLE = 4L;
  public static final Long BIG_RATIONAL = 5L;
  public static final Long STRING = 6L;
  public static final Long DATE = 7L;
  public static final Long TIME = 8L;
  public static final Long TIMESTAMP = 9L;
  public static final Long ENCRYPTED_TEXT = 10L;
  public static final Long VARIANT = 11L;
  public static final Long DICTIONARY = 12L;
  /** The foundation of every record (CDT) type; no value has this type itself. */
  public static final Long RECORD = 13L;
  public static final Long DOCUMENT = 14L;
  public static final Long FOLDER = 15L;
  public static final Long GROUP = 16L;
  public static final Long USERNAME = 17L;
  public static final Long SAVE = 18L;
  public static final Long REACTION_TREE = 19L;
  public static final Long CHART_COLOR = 20L;

  public static final Long LIST_OF_INTEGER = 67L;
  public static final Long LIST_OF_STRING = 70L;
  public static final Long LIST_OF_VARIANT = 75L;
  public static final Long LIST_OF_DOCUMENT = 78L;
  public static final Long LIST_OF_FOLDER = 79L;
  public static final Long LIST_OF_GROUP = 80L;
  public static final Long LIST_OF_USERNAME = 81L;
  public static final Long LIST_OF_SAVE = 82L;

  private AppianTypeLong() {
  }
}
