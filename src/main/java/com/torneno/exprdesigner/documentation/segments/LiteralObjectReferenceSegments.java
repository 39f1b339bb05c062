/*
 * Reads uuids out of an ordered list of reference path segments, either at fixed positions or from
 * the segment that follows a marker segment. Each uuid is the namespace URI of the segment parsed
 * as a qualified name, and the wildcard namespace becomes null. The position-based getters assume
 * the list is long enough, so an empty list makes them throw.
 */
package com.torneno.exprdesigner.documentation.segments;

import com.torneno.core.expr.portable.Type;

import java.util.ArrayList;
import java.util.List;

public class LiteralObjectReferenceSegments {
  protected final List<String> segments;
  protected final LiteralObjectReferenceSegmentsType segmentsType;

  public LiteralObjectReferenceSegments(LiteralObjectReferenceSegmentsType segmentsType, List<String> segments) {
    this.segments = segments;
    this.segmentsType = segmentsType;
  }

  public LiteralObjectReferenceSegmentsType getSegmentsType() {
    return segmentsType;
  }

  /**
   * Reads index 0, so it throws on an empty segment list.
   */
  public String getBaseObjectUuid() {
    return getUuidFromSegment(segments.get(0));
  }

  public String getTranslationStringUuid() {
    return getUuidFromSegment(segments.get(1));
  }

  public String getControlPanelInterfaceTypeUuidIfPresent() {
    // A two-segment list such as [base, string] gives null, because a third segment exists only
    // when size is greater than 2.
    return (segments.size() > 2) ? getUuidFromSegment(segments.get(2)) : null;
  }

  public String getPropertyUuid() {
    return getUuidFromSegment(segments.get(segments.size() - 1));
  }

  public String getFinalSegment() {
    return segments.get(segments.size() - 1);
  }

  public List<String> getRelationshipPathUuids() {
    List<String> relationshipParts = new ArrayList<String>();
    // The loop stops one before the last index, so i + 1 is always in range. For example, [base,
    // relationships, r1, relationships, r2, fields, f] yields the uuids of r1 and then r2, in path
    // order.
    for (int i = 1; i < segments.size() - 1; i++) {
      if ("relationships".equals(segments.get(i))) {
        relationshipParts.add(getUuidFromSegment(segments.get(i + 1)));
      }
    }
    return relationshipParts;
  }

  public String getFieldUuid() {
    String uuid = null;
    // Each match overwrites the one before, so the last fields or searchResults marker wins; the
    // result stays null when neither marker appears.
    for (int i = 1; i < segments.size() - 1; i++) {
      if ("fields".equals(segments.get(i)) || "searchResults".equals(segments.get(i))) {
        uuid = getUuidFromSegment(segments.get(i + 1));
      }
    }
    return uuid;
  }

  // A wildcard namespace carries no uuid
  protected static String getUuidFromSegment(String segment) {
    String uuid = Type.getQualifiedName(segment).getNamespaceURI();
    return "!WILDCARD!".equals(uuid) ? null : uuid;
  }
}
