/*
 * Searches variables and, breadth first, their nested fields for names that start with or contain
 * one search token. For each collection, top-level variables seed a queue. Each item taken from
 * the queue is tested against the term, and its fields, read from the shared field cache, are
 * queued as child items that link back to their parent. A match's index path is rebuilt from those
 * parent links. Ancestor record types and list nesting decide which fields get expanded.
 */
package com.torneno.exprdesigner.variablesearch;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.exprdesigner.data.DatatypeFieldMap;
import com.torneno.exprdesigner.data.DatatypeFieldsCache;
import com.torneno.exprdesigner.data.VariablePickerTypeFilter;
import com.torneno.exprdesigner.data.VariableSignature;
import com.torneno.exprdesigner.presentation.VariableCollection;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Provides a search within the given variableCollections that will find variables and
 * their nested fields whose names start with or contain the single search term.
 */
public final class GeneralSearch implements PerformsVariableBindingsSearch {
  private static final DatatypeFieldsCache datatypeFieldsCache = DatatypeFieldsCache.getInstance();

  private VariableCollection[] variableCollections;
  private VariablePickerTypeFilter typeFilter;

  private GeneralSearch(final VariableCollection[] variableCollections,
      final VariablePickerTypeFilter typeFilter) {
    this.variableCollections = variableCollections;
    this.typeFilter = typeFilter;
  }

  public static GeneralSearch create(final VariableCollection[] variableCollections,
      final VariablePickerTypeFilter typeFilter) {
    return new GeneralSearch(variableCollections, typeFilter);
  }

  @Override
  public List<VariableBindingsSearchMatch> getMatches(final List<String> searchTokens) {
    Preconditions.checkArgument(searchTokens.size() == 1, "General search should only be "
      + "performed when one token is provided.");
    // The term is lowercased once here and each key is lowercased as it is read, so matching
    // ignores case.
    final String searchTerm = searchTokens.get(0).toLowerCase();
    final List<VariableBindingsSearchMatch> matches = Lists.newArrayList();

    // An empty term would be a prefix of every key, so an empty list is returned before any
    // traversal.
    if (searchTerm.isEmpty()) {
      return matches;
    }

    for (final VariableCollection variableCollection : variableCollections) {
      final Queue<SearchItem> entries = createEntries(variableCollection);
      matches.addAll(matchSearchTerm(entries, searchTerm, variableCollection.getDomain()));
    }

    return matches;
  }

  private List<VariableBindingsSearchMatch> matchSearchTerm(final Queue<SearchItem> entries,
      final String searchTerm, final Domain domain) {

    final List<VariableBindingsSearchMatch> matches = Lists.newArrayList();

    // Counted per collection, since each call gets a fresh queue. Once it reaches 20, items
    // already queued are still tested, but no new fields are added.
    int numStartingMatches = 0;
    while (!entries.isEmpty()) {
      final SearchItem entry = entries.remove();
      final String key = entry.getKey().toLowerCase();

      if (typeFilter.accepts(entry.getTypeId(), entry.isInList())) {
        // Starts-with is tested first, so a key that both starts with and contains the term, such
        // as "ord" against "order", is reported only as a starts-with match.
        if (key.startsWith(searchTerm)) {
          numStartingMatches++;
          matches.add(VariableBindingsSearchMatch.createStartsWithMatch(domain, entry.getIndexPath()));
        } else if (key.contains(searchTerm)) {
          matches.add(VariableBindingsSearchMatch.createContainsMatch(domain, entry.getIndexPath()));
        }
      }

      final Long entryTypeId = entry.getScalarTypeId();

      // Variant-typed items are matched but never expanded, and no field lookup is made for them.
      if (AppianTypeLong.VARIANT.equals(entryTypeId)) {
        continue;
      }

      final DatatypeFieldMap fieldMap = datatypeFieldsCache.getDatatypeFieldMap(entryTypeId);
      for (final String fieldName : fieldMap.getPropertyNames()) {
        final Long fieldTypeId = fieldMap.getPropertyTypeId(fieldName);
        // A field whose type is among the record types recorded on this item's path is not queued,
        // which stops recursive records from expanding without end.
        final boolean typeVisited = entry.getVisitedTypes().contains(fieldTypeId);
        final boolean propertyIsListType = Type.getType(fieldTypeId).getDatatype().isListType();

        // A list-typed field under an item that is already inside a list is skipped, so a list
        // nested within another list is never searched.
        if ((entry.isInList() && propertyIsListType)
        || typeVisited
        // Stop expanding nested fields once 20 starts-with matches have been found.
        || numStartingMatches >= 20) {
          continue;
        }

        // Once this flag is true it stays true for every descendant, and it is passed to the type
        // filter when those descendants are tested.
        final boolean propertyIsInList = propertyIsListType || entry.isInList();
        entries.add(new SearchItem(fieldName, fieldTypeId, propertyIsInList, entry));
      }
    }

    return matches;
  }

  private Queue<SearchItem> createEntries(final VariableCollection variableCollection) {
    final Queue<SearchItem> entries = new LinkedList<SearchItem>();

    // Top-level items have no parent and an empty visited set. A list-typed variable starts out
    // already inside a list.
    for (final VariableSignature entry : variableCollection.getVariables()) {
      final Type type = entry.getType();
      entries.add(new SearchItem(entry.getName(), type.getTypeId(),
        type.getDatatype().isListType()));
    }
    return entries;
  }

  /**
   * One node of the search: a name, a type id, a link to the node it was reached from, and the
   * ancestor record types used for cycle checks.
   */
  private static final class SearchItem {
    private final String name;
    private final Long typeId;
    private final SearchItem previousItem;
    private final Set<Long> visitedTypes;
    private final boolean isInList;

    public SearchItem(final String name, final Long typeId, final boolean isInList) {
      this.isInList = isInList;
      this.name = name;
      this.typeId = typeId;
      previousItem = null;
      visitedTypes = Sets.newHashSet();
    }

    public SearchItem(final String name, final Long typeId, final boolean isInList,
        final SearchItem previousItem) {
      if (previousItem == null) {
        throw new IllegalArgumentException("SearchItem cannot have an explicit null "
          + "previousItem. Results in invalid Index Path");
      }
      this.isInList = isInList;
      this.name = name;
      this.typeId = typeId;
      this.previousItem = previousItem;
      // Record types keep a set of ancestor types so that cycles can be detected.
      if (Datatype.hasFoundation(typeId, AppianTypeLong.RECORD)) {
        // Copying leaves the parent's set untouched, so sibling branches never see each other's
        // ancestors. A non-record item reuses its parent's set unchanged.
        final Set<Long> visitedTypes = Sets.newHashSet(previousItem.getVisitedTypes());
        visitedTypes.add(previousItem.getTypeId());
        this.visitedTypes = Collections.unmodifiableSet(visitedTypes);
      } else {
        this.visitedTypes = previousItem.getVisitedTypes();
      }
    }

    public Set<Long> getVisitedTypes() {
      return visitedTypes;
    }

    /**
     * Whether this item is within at least one list type along its path.
     * Fields of a list type are not searched once the item is already inside a list.
     */
    public boolean isInList() {
      return isInList;
    }


    public String getKey() {
      return name;
    }

    public Long getTypeId() {
      return typeId;
    }

    /**
     * Fields are looked up by the id that Type.typeOf gives for this type, not by the raw type id.
     */
    public Long getScalarTypeId() {
      return Type.typeOf(typeId).getTypeId();
    }

    public String[] getIndexPath() {
      final List<String> indexPath = Lists.newLinkedList();
      // Walks the parent links back to the root, prepending each name. For example, variable
      // "order" reached through "customer" and then "name" yields [order, customer, name].
      for (SearchItem currItem = this; currItem != null; currItem = currItem.getPreviousItem()) {
        indexPath.add(0, currItem.getKey());
      }
      return indexPath.toArray(new String[0]);
    }

    public SearchItem getPreviousItem() {
      return previousItem;
    }
  }
}
