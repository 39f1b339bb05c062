/*
 * Holds a static, lazily built catalogue of system rule metadata for the expression designer. Each
 * RuleEntry carries a rule name, a RuleType (component, layout or non-component) and a
 * supporting-rule flag, plus per-input settings such as a design-view parameter name, a suggestion
 * category, an override type or a type display name. The first call to any synchronized map getter
 * runs createMetadataMaps. That method builds the full ordered entry list once and splits it into
 * four insertion-ordered maps keyed by entry name, which later calls reuse. The classification
 * helpers and lookups take a ParseModel, lower-case its name and probe those maps, and the
 * dictionary form is derived from the full map on first request and cached as well.
 */
package com.torneno.exprdesigner.sysrulemetadata;

import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.DISPLAY_VALUE;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.PAGING_AND_SELECTION_VALUE;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SAVE_DOCUMENT_TO;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SAVE_PAGING_AND_SELECTION_TO;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SAVE_SELECTION_TO;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SAVE_VALUE_TO;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_DOCUMENT;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_DOCUMENTS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_DOCUMENTS_OR_FOLDERS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_FOLDERS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_GROUPS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_INDEX;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_INDICES;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_RECORDS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_ROWS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_USERS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_USERS_OR_GROUPS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_VALUE;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SELECTED_VALUES;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.SORT_FIELD;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideParameterName.VALUE;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideTypeName.LIST_OF_COLUMNS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideTypeName.LIST_OF_COMPONENTS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideTypeName.LIST_OF_IMAGES;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideTypeName.LIST_OF_LINKS;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideTypeName.LIST_OF_VARIANT;
import static com.torneno.exprdesigner.sysrulemetadata.DesignViewOverrideTypeName.LIST_OF_VIDEOS;
import static com.torneno.exprdesigner.sysrulemetadata.RuleEntry.RuleType.COMPONENT;
import static com.torneno.exprdesigner.sysrulemetadata.RuleEntry.RuleType.LAYOUT;
import static com.torneno.exprdesigner.sysrulemetadata.RuleEntry.RuleType.NONCOMPONENT;
import static com.torneno.exprdesigner.sysrulemetadata.RuleEntry.genericRuleEntry;
import static com.torneno.exprdesigner.sysrulemetadata.RuleEntry.ruleEntry;
import static com.torneno.exprdesigner.sysrulemetadata.RuleInputEntry.ruleInputEntry;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.BUTTON_LAYOUT;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.CHART_SERIES;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.COLUMNS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.DYNAMIC_LINK;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.GRID_CELLS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.GRID_COLUMNS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.GRID_COLUMN_CONFIGS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.GRID_HEADERS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.GRID_LAYOUT_COLUMN;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.GRID_ROWS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.IMAGES;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.LINKS;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.RICH_TEXT_DISPLAY_FIELD_CHILDREN;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.RICH_TEXT_IMAGE_CHILDREN;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.RICH_TEXT_ITEM_CHILDREN;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.RICH_TEXT_LIST_ITEM_CHILDREN;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.RICH_TEXT_NESTED_LIST_CHILDREN;
import static com.torneno.exprdesigner.sysrulemetadata.SuggestionCategory.VIDEOS;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.type.cdt.ButtonWidgetStyle;
import com.torneno.type.cdt.ConfirmButtonStyle;
import com.torneno.type.cdt.GridColumnAlignment;
import com.torneno.type.cdt.GridColumnWidth;
import com.torneno.type.cdt.GridImageColumnSize;
import com.torneno.type.cdt.GridImageSize;
import com.torneno.type.cdt.HierarchyFieldHeight;
import com.torneno.type.cdt.ImageSize;
import com.torneno.type.cdt.NewsEventIconColor;
import com.torneno.type.cdt.NewsEventIconOption;
import com.torneno.type.cdt.ParagraphFieldHeight;
import com.torneno.type.cdt.RadioButtonChoiceLayout;
import com.torneno.type.cdt.RichTextItemStyle;
import com.torneno.type.cdt.Stacking;
import com.torneno.type.cdt.SystemIconOption;
import com.torneno.type.cdt.ValidateAfter;
import com.torneno.type.cdt.ValueAlignment;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Non-instantiable holder of static caches and builder methods. All shared state lives in the
 * static fields below, and every path that creates or reads the caches goes through a method
 * synchronized on this class.
 */
public final class SystemRuleMetadata {
  /**
   * Input names passed to ruleInputEntry in the builders below. Each constant is reused across
   * many entries, so a given input, such as saveinto or value, is spelled the same way on every
   * rule that declares it.
   */
  private static final String TEXT_PARAM = "text";
  private static final String SAVE_INTO_PARAM = "saveinto";
  private static final String VALUE_PARAM = "value";
  private static final String DISPLAY_VALUE_PARAM = "displayvalue";
  private static final String LINK_PARAM = "link";
  private static final String LINKS_PARAM = "links";
  private static final String DATA_PARAM = "data";
  private static final String SECOND_COLUMN_CONTENTS_PARAM = "secondcolumncontents";
  private static final String FIRST_COLUMN_CONTENTS_PARAM = "firstcolumncontents";
  private static final String ITEMS_PARAM = "items";
  private static final String CONTENTS_PARAM = "contents";
  private static final String COLUMNS_PARAM = "columns";
  private static final String SERIES_PARAM = "series";
  private static final String SELECTED_LINKS_PARAM = "selectedlinks";
  private static final String BUTTONS_PARAM = "buttons";
  /**
   * Input names without the _PARAM suffix play the same role. Most of them (align, height, icon,
   * size, stacking, style) are given override types, while image and nestedList are given
   * suggestion categories.
   */
  private static final String IMAGE = "image";
  private static final String NESTED_LIST = "nestedList";
  private static final String ALIGN = "align";
  private static final String HEIGHT = "height";
  private static final String ICON = "icon";
  private static final String SIZE = "size";
  private static final String STACKING = "stacking";
  private static final String STYLE = "style";
  /**
   * Cached dictionary form of the full map. It is null until getSystemRuleMetadataDictionary first
   * runs, and it is assigned only there.
   */
  private static Dictionary systemRuleMetadataDictionary = null;
  /**
   * Every RuleEntry by name, in creation order. This field and the three maps below are null until
   * createMetadataMaps assigns all four together.
   */
  private static Map<String, RuleEntry> systemRuleMetadataMap = null;
  /**
   * Only entries whose type is LAYOUT, which makes it a subset of componentMap.
   */
  private static Map<String, RuleEntry> layoutMap = null;
  /**
   * Entries whose type is COMPONENT or LAYOUT, so layouts are counted as components here.
   */
  private static Map<String, RuleEntry> componentMap = null;
  /**
   * Entries flagged with setSupportingRule(true), whatever their RuleType, including NONCOMPONENT
   * ones.
   */
  private static Map<String, RuleEntry> supportingRules = null;

  /**
   * Names of system rules kept apart from the metadata built below, written in camel case as
   * given. The array is package-visible for tests. The lookups in this class lower-case parse
   * model names before probing the maps, and nothing in this class reads this array.
   */
  @VisibleForTesting
  static final String[] SYSTEM_RULES_WITHOUT_METADATA = { "addAdminsToGroup",
      "addMembersToGroup",
      "applyComponents",
      "cancelProcess",
      "cmiCopyDocumentFromAppian",
      "cmiCopyDocumentToAppian",
      "cmiCopyDocumentToAppianFolder",
      "cmiCreateFolder",
      "cmiDelete",
      "cmiGetFolderChildren",
      "cmiGetObjectIdByPath",
      "cmiGetProperties",
      "cmiGetRepoInfo",
      "completeTask",
      "createCustomGroup",
      "createFolder",
      "createKnowledgeCenter",
      "createUser",
      "dataSubset",
      "dateDisplayField",
      "dateTimeDisplayField",
      "deactivateUser",
      "deleteDocument",
      "deleteFolder",
      "deleteFromDataStoreEntities",
      "deleteKnowledgeCenter",
      "dynAssociate",
      "dynCreate",
      "dynDelete",
      "dynDisassociate",
      "dynRetrieve",
      "dynRetrieveMultiple",
      "dynUpdate",
      "editDocumentProperties",
      "editFolderProperties",
      "editKnowledgeCenterProperties",
      "entityData",
      "entityDataIdentifiers",
      "externalImageField",
      "externalLinkField",
      "facet",
      "facetOption",
      "floatingPointDisplayField",
      "fromJson",
      "gridLinkColumn",
      "gridSelection",
      "httpAuthenticationBasic",
      "httpHeader",
      "httpQuery",
      "httpQueryParameter",
      "httpResponse",
      "httpWrite",
      "integerDisplayField",
      "jsonPath",
      "listViewItem",
      "lockDocument",
      "modifyFolderSecurity",
      "modifyKnowledgeCenterSecurity",
      "modifyUserSecurity",
      "moveDocument",
      "moveFolder",
      "pagingInfo",
      "query",
      "queryAggregation",
      "queryAggregationColumn",
      "queryColumn",
      "queryEntity",
      "queryFilter",
      "queryLogicalExpression",
      "querySelection",
      "reactivateUser",
      "toRecordIdentifier",
      "removeGroupAdmins",
      "removeGroupMembers",
      "sapBapiParameters",
      "sapInvoke",
      "sapInvokeWriter",
      "sblCreate",
      "sblDelete",
      "sblInvoke",
      "sblInvokeWriter",
      "sblQuery",
      "sblUpdateFieldValue",
      "scsField",
      "setGroupAttributes",
      "sfcDelete",
      "sfcDescribeGlobal",
      "sfcDescribeSObjects",
      "sfcInsert",
      "sfcQuery",
      "sfcSearch",
      "sfcUpdate",
      "shpCopyDocumentFromAppian",
      "shpCopyDocumentToAppian",
      "shpInvoke",
      "shpInvokeWriter",
      "startProcess",
      "startRuleTestsAll",
      "startRuleTestsApplications",
      "testRunResultForId",
      "testRunStatusForId",
      "toggleWidget",
      "toJson",
      "unlockDocument",
      "updateUserProfile",
      "updateUserType",
      "userRecordFacets",
      "userRecordIdentifier",
      "userRecordListViewItem",
      "videoField",
      "webVideo",
      "writeToDataStoreEntity",
      "writeToMultipleDataStoreEntities",
      "wsConfig",
      "wsHttpCredentials",
      "wsHttpHeaderField",
      "wsUsernameToken",
      "wsUsernameTokenScs" };

  /**
   * The class is used only through its static members, so the private constructor prevents
   * creating instances.
   */
  private SystemRuleMetadata() {}

  /**
   * On the first call, converts each RuleEntry with toDictionary under its map key, putting keys
   * in the full map's creation order, then caches toValue().getValue(). Later calls return the
   * cached object unchanged. The method is synchronized on the class, so concurrent first callers
   * build the dictionary only once. The nested getSystemRuleMetadataMap call re-enters the same
   * monitor rather than blocking on it.
   */
  public static synchronized Dictionary getSystemRuleMetadataDictionary() {
    if (null == systemRuleMetadataDictionary) {
      // This call also triggers createMetadataMaps when the maps are still unbuilt, so requesting
      // the dictionary first is enough to populate every cache.
      Map<String, RuleEntry> entries = getSystemRuleMetadataMap();
      FluentDictionary dictionary = FluentDictionary.create();
      for (Map.Entry<String, RuleEntry> entry : entries.entrySet()) {
        dictionary.put(entry.getKey(), entry.getValue().toDictionary());
      }
      systemRuleMetadataDictionary = dictionary.toValue().getValue();
    }
    return systemRuleMetadataDictionary;
  }

  /**
   * Public for tests. It returns the cached map itself rather than a copy, so callers must treat
   * it as read-only, or later lookups through this class would see their changes.
   */
  @VisibleForTesting
  public static synchronized Map<String, RuleEntry> getSystemRuleMetadataMap() {
    // Any null cache triggers a rebuild of all four maps. Because createRuleEntries runs before
    // any field is assigned, an exception during building leaves every cache null, and the next
    // call retries.
    if (null == systemRuleMetadataMap) {
      createMetadataMaps();
    }
    return systemRuleMetadataMap;
  }

  /**
   * Same lazy pattern as getSystemRuleMetadataMap, but it returns the map of components and
   * layouts that backs isComponent and getComponentRuleNames.
   */
  private static synchronized Map<String, RuleEntry> getComponentMap() {
    if (null == componentMap) {
      createMetadataMaps();
    }
    return componentMap;
  }

  /**
   * Returns the key view of the component map, so it also contains layout names such as
   * formlayout. Iteration follows creation order. The view is backed by the cached map rather than
   * copied.
   */
  public static Set<String> getComponentRuleNames() {
    return getComponentMap().keySet();
  }

  /**
   * Lazy accessor for the layout-only map used by isLayout and getLayoutRuleNames.
   */
  private static synchronized Map<String, RuleEntry> getLayoutMap() {
    if (null == layoutMap) {
      createMetadataMaps();
    }
    return layoutMap;
  }

  /**
   * Returns only names whose entries were created with LAYOUT, which are the ten entries from
   * basicLayoutRules. Grid entries such as gridlayout are registered as COMPONENT and therefore do
   * not appear here.
   */
  public static Set<String> getLayoutRuleNames() {
    return getLayoutMap().keySet();
  }

  /**
   * Lazy accessor for the supporting-rule map. It shares the single build in createMetadataMaps
   * with the other getters.
   */
  private static synchronized Map<String, RuleEntry> getSupportingRuleMap() {
    if (null == supportingRules) {
      createMetadataMaps();
    }
    return supportingRules;
  }

  /**
   * Not synchronized itself, but every caller is a synchronized static method of this class, so it
   * always runs under the class monitor. It builds the complete entry list first, then replaces
   * all four fields with fresh LinkedHashMaps and fills them in one pass, so their iteration order
   * matches createRuleEntries.
   */
  private static void createMetadataMaps() {
    List<RuleEntry> allEntries = createRuleEntries();
    systemRuleMetadataMap = Maps.newLinkedHashMap();
    componentMap = Maps.newLinkedHashMap();
    layoutMap = Maps.newLinkedHashMap();
    supportingRules = Maps.newLinkedHashMap();
    for (RuleEntry entry : allEntries) {
      String entryName = entry.getName();
      // Every entry enters the full map. If two entries shared a name, the later one would replace
      // the earlier value while keeping the earlier position in iteration order.
      systemRuleMetadataMap.put(entryName, entry);
      // The supporting flag is independent of type. Richtextitem (NONCOMPONENT) lands here but not
      // in componentMap, while dynamiclink (COMPONENT) lands both here and in componentMap.
      if (entry.isSupportingRule()) {
        supportingRules.put(entryName, entry);
      }
      // Placement by type: formlayout (LAYOUT) goes into both componentMap and layoutMap, and
      // checkboxfield (COMPONENT) only into componentMap. NONCOMPONENT entries such as sortinfo,
      // emptyinterface or hierarchybrowserfieldcolumnsnode go into neither.
      if (entry.getType() == RuleEntry.RuleType.COMPONENT || entry.getType() == RuleEntry.RuleType.LAYOUT) {
        componentMap.put(entryName, entry);
        if (entry.getType() == RuleEntry.RuleType.LAYOUT) {
          layoutMap.put(entryName, entry);
        }
      }
    }
  }

  //Helper functions for the appropriate maps
  public static boolean isComponent(ParseModel parseModel) {
    // Short-circuits, so a null or non-system parse model returns false without building or
    // reading any map. Otherwise it requires a non-null name, which is lower-cased before lookup:
    // a call named checkboxField matches the checkboxfield key and returns true. Layout names such
    // as columnlayout also return true, because componentMap includes layouts.
    return parseModel != null && parseModel.isSystemRule() && getComponentMap().containsKey(parseModel.getName().toLowerCase());
  }

  /**
   * Same null and system-rule guards as isComponent, but it probes the layout-only map. For
   * example, sectionlayout gives true, whereas gridlayout gives false here even though isComponent
   * returns true for it.
   */
  public static boolean isLayout(ParseModel parseModel) {
    return parseModel != null && parseModel.isSystemRule() && getLayoutMap().containsKey(parseModel.getName().toLowerCase());
  }

  /**
   * Independent of component status. Richtextlistitem is supporting but non-component,
   * gridtextcolumn is both supporting and a component, and textfield is a component but not
   * supporting, so this returns false for textfield.
   */
  public static boolean isSupportingRule(ParseModel parseModel) {
    return parseModel != null && parseModel.isSystemRule() && getSupportingRuleMap().containsKey(parseModel.getName().toLowerCase());
  }

  //Helper functions to retrieve objects for easy traversal of tree
  public static Optional<RuleEntry> getRuleEntry(ParseModel parseModel) {
    // Unlike the is* helpers, this rejects bad input instead of returning false. A null model
    // throws NullPointerException, a non-system model throws IllegalArgumentException and a null
    // name throws NullPointerException. The checks run in that order, so isSystemRule and getName
    // are never called on null. A lower-cased name with no entry yields Optional.empty().
    Preconditions.checkNotNull(parseModel, "The parent parse model cannot be null.");
    Preconditions.checkArgument(parseModel.isSystemRule(), "The parse model must be a system rule.");
    Preconditions.checkNotNull(parseModel.getName(), "The parent parse model name cannot be null.");
    return Optional.ofNullable(getSystemRuleMetadataMap().get(parseModel.getName().toLowerCase()));
  }

  /**
   * Validates the child first, then the child's element name, and only then the parent through
   * getRuleEntry. A null child therefore fails before any parent check, and a null or non-system
   * parent fails with getRuleEntry's messages. The element name is passed unchanged, not
   * lower-cased, to hasRuleInput. For example, parent checkboxfield with child element saveinto
   * returns the input configured with SAVE_SELECTION_TO. The result is empty when the parent has
   * no entry or declares no input of that name.
   */
  public static Optional<RuleInputEntry> getRuleInputEntry(ParseModel parentParseModel, ParseModel childParseModel) {
    Preconditions.checkNotNull(childParseModel, "The child parse model cannot be null.");
    String inputName = childParseModel.getElementName();
    Preconditions.checkNotNull(inputName, "The child parse model element name cannot be null.");
    Optional<RuleEntry> ruleEntry = getRuleEntry(parentParseModel);
    return Optional.ofNullable(ruleEntry.isPresent() && ruleEntry.get().hasRuleInput(inputName) ? ruleEntry.get().getRuleInput(inputName) : null);
  }

  /**
   * Returns an immutable list in a fixed order: the emptyinterface and toplevelarray entries
   * first, then the component-side families, then the non-component entries. createMetadataMaps
   * keeps this order in every map. The first two entries are NONCOMPONENT and not supporting, so
   * they appear only in the full map.
   */
  @VisibleForTesting
  static List<RuleEntry> createRuleEntries() {
    return ImmutableList.<RuleEntry> builder()
    		// special case both the 0 and 1 element to get the correct input suggestion
    		.add(ruleEntry("emptyinterface", NONCOMPONENT).addRuleInput(ruleInputEntry(ITEMS_PARAM).setSuggestionCategory(SuggestionCategory.TOP_LEVEL_BLACKLIST)))
    		.add(ruleEntry("toplevelarray",NONCOMPONENT).addRuleInput(ruleInputEntry(ITEMS_PARAM).setSuggestionCategory(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST)))

        .addAll(createComponentRuleEntries())
        .addAll(createNonComponentRuleEntries())
        .build();
  }

  /**
   * Concatenates the seven family lists in the order shown. Map placement still follows each
   * entry's own RuleType, not the family it sits in, so hierarchybrowserfieldcolumnsnode from the
   * generic list stays out of componentMap because it is NONCOMPONENT.
   */
  private static List<RuleEntry> createComponentRuleEntries() {
    return ImmutableList.<RuleEntry> builder()
        .addAll(genericFriendlyNameRules())
        .addAll(basicInputRules())
        .addAll(basicLayoutRules())
        .addAll(chartRules())
        .addAll(gridRules())
        .addAll(pickerRules())
        .addAll(recordGridRules())
        .build();
  }

  /**
   * Every entry here is NONCOMPONENT, so each can reach only the full map and, when flagged, the
   * supporting map. The six rich-text and sortinfo entries are flagged; iconnewsevent,
   * iconindicator and validationmessage are not. Inputs either pin their values with override
   * classes (icon, color, style, validateafter) or steer nested suggestions (text, link, items,
   * nestedList, image). The sortinfo inputs are declared with no extra settings.
   */
  private static List<RuleEntry> createNonComponentRuleEntries() {
    return ImmutableList.of(
        ruleEntry("iconnewsevent", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(ICON).setOverrideType(NewsEventIconOption.class))
          .addRuleInput(ruleInputEntry("color").setOverrideType(NewsEventIconColor.class)),
        ruleEntry("iconindicator", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(ICON).setOverrideType(SystemIconOption.class)),

        ruleEntry("richtextitem", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(TEXT_PARAM).setSuggestionCategory(RICH_TEXT_ITEM_CHILDREN))
          .addRuleInput(ruleInputEntry(STYLE).setOverrideType(RichTextItemStyle.class))
          .addRuleInput(ruleInputEntry(LINK_PARAM).setSuggestionCategory(LINKS))
          .setSupportingRule(true),

        ruleEntry("richtextbulletedlist", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(ITEMS_PARAM).setSuggestionCategory(RICH_TEXT_LIST_ITEM_CHILDREN))
          .setSupportingRule(true),

        ruleEntry("richtextnumberedlist", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(ITEMS_PARAM).setSuggestionCategory(RICH_TEXT_LIST_ITEM_CHILDREN))
          .setSupportingRule(true),

        ruleEntry("richtextlistitem", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(TEXT_PARAM).setSuggestionCategory(RICH_TEXT_ITEM_CHILDREN))
          .addRuleInput(ruleInputEntry(NESTED_LIST).setSuggestionCategory(RICH_TEXT_NESTED_LIST_CHILDREN))
          .setSupportingRule(true),

        ruleEntry("richtextimage", NONCOMPONENT)
          .addRuleInput(ruleInputEntry(IMAGE).setSuggestionCategory(RICH_TEXT_IMAGE_CHILDREN))
          .setSupportingRule(true),

        ruleEntry("sortinfo", NONCOMPONENT)
          .addRuleInput(ruleInputEntry("field"))
          .addRuleInput(ruleInputEntry("ascending"))
          .setSupportingRule(true),

        ruleEntry("validationmessage", NONCOMPONENT)
          .addRuleInput(ruleInputEntry("validateafter").setOverrideType(ValidateAfter.class)));
  }

  /**
   * Eighteen entries built with genericRuleEntry, with no inputs added here. Nine of them are
   * flagged as supporting rules, and all are COMPONENT except hierarchybrowserfieldcolumnsnode.
   */
  private static List<RuleEntry> genericFriendlyNameRules() {
    return ImmutableList.of(
        genericRuleEntry("barcodefield", COMPONENT),
        genericRuleEntry("datefield", COMPONENT),
        genericRuleEntry("datetimefield", COMPONENT),
        genericRuleEntry("documentdownloadlink", COMPONENT).setSupportingRule(true),
        genericRuleEntry("encryptedtextfield", COMPONENT),
        genericRuleEntry("floatingpointfield", COMPONENT),
        genericRuleEntry("gridlayoutheadercell", COMPONENT).setSupportingRule(true),
        genericRuleEntry("hierarchybrowserfieldcolumnsnode", NONCOMPONENT).setSupportingRule(true),
        genericRuleEntry("integerfield", COMPONENT),
        genericRuleEntry("newsentrylink", COMPONENT).setSupportingRule(true),
        genericRuleEntry("processtasklink", COMPONENT).setSupportingRule(true),
        genericRuleEntry("progressbarfield", COMPONENT),
        genericRuleEntry("recordlink", COMPONENT).setSupportingRule(true),
        genericRuleEntry("safelink", COMPONENT).setSupportingRule(true),
        genericRuleEntry("textfield", COMPONENT),
        genericRuleEntry("timedisplayfield", COMPONENT),
        genericRuleEntry("userrecordlink", COMPONENT).setSupportingRule(true),
        genericRuleEntry("webvideo", COMPONENT).setSupportingRule(true));
  }

  /**
   * Selection-style fields rename value and saveinto to design-view parameter names that tell
   * by-value variants from by-index ones. Checkboxfield maps value to SELECTED_VALUES, while
   * checkboxfieldbyindex maps it to SELECTED_INDICES, and both save to SAVE_SELECTION_TO.
   * Dynamiclink, submitlink and the two button widgets use VALUE and SAVE_VALUE_TO instead. The
   * remaining inputs pin values through override classes (heights, styles, alignment, image size,
   * choice layout) or steer suggestions for links, images and videos. Only dynamiclink,
   * documentimage and webimage are flagged as supporting.
   */
  private static List<RuleEntry> basicInputRules() {
    return ImmutableList.of(
        ruleEntry("checkboxfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_VALUES))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("checkboxfieldbyindex", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_INDICES))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("documentBrowserFieldColumns", COMPONENT)
          .addRuleInput(ruleInputEntry(HEIGHT).setOverrideType(HierarchyFieldHeight.class)),
        ruleEntry("groupBrowserFieldColumns", COMPONENT)
          .addRuleInput(ruleInputEntry(HEIGHT).setOverrideType(HierarchyFieldHeight.class)),
        ruleEntry("userBrowserFieldColumns", COMPONENT)
          .addRuleInput(ruleInputEntry(HEIGHT).setOverrideType(HierarchyFieldHeight.class)),
        ruleEntry("userAndGroupBrowserFieldColumns", COMPONENT)
          .addRuleInput(ruleInputEntry(HEIGHT).setOverrideType(HierarchyFieldHeight.class)),
        ruleEntry("hierarchyBrowserFieldColumns", COMPONENT)
          .addRuleInput(ruleInputEntry(HEIGHT).setOverrideType(HierarchyFieldHeight.class)),
        ruleEntry("dropdownfield", COMPONENT)
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO))
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_VALUE).setTypeDisplayName(LIST_OF_VARIANT)),
        ruleEntry("dropdownfieldbyindex", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_INDEX))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("dynamiclink", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(VALUE))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_VALUE_TO))
          .setSupportingRule(true),
        ruleEntry("submitlink", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(VALUE))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_VALUE_TO))
          .addRuleInput(ruleInputEntry("confirmbuttonstyle").setOverrideType(ConfirmButtonStyle.class)),
        ruleEntry("fileuploadfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_DOCUMENT))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_DOCUMENT_TO)),
        ruleEntry("multipledropdownfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_VALUES))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("multipledropdownfieldbyindex", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_INDICES))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("paragraphfield", COMPONENT)
          .addRuleInput(ruleInputEntry(HEIGHT).setOverrideType(ParagraphFieldHeight.class)),
        ruleEntry("radiobuttonfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_VALUE).setTypeDisplayName(LIST_OF_VARIANT))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO))
          .addRuleInput(ruleInputEntry("choicelayout").setOverrideType(RadioButtonChoiceLayout.class)),
        ruleEntry("radiobuttonfieldbyindex", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_INDEX))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("richtextdisplayfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setSuggestionCategory(RICH_TEXT_DISPLAY_FIELD_CHILDREN))
          .addRuleInput(ruleInputEntry(ALIGN).setOverrideType(ValueAlignment.class)),
        ruleEntry("buttonwidget", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(VALUE))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_VALUE_TO))
          .addRuleInput(ruleInputEntry(STYLE).setOverrideType(ButtonWidgetStyle.class)),
        ruleEntry("buttonwidgetsubmit", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(VALUE))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_VALUE_TO))
          .addRuleInput(ruleInputEntry(STYLE).setOverrideType(ButtonWidgetStyle.class)),
        ruleEntry("imagefield", COMPONENT)
          .addRuleInput(ruleInputEntry("images").setSuggestionCategory(IMAGES).setTypeDisplayName(LIST_OF_IMAGES))
          .addRuleInput(ruleInputEntry(SIZE).setOverrideType(ImageSize.class)),
        ruleEntry("documentimage", COMPONENT)
          .addRuleInput(ruleInputEntry(LINK_PARAM).setSuggestionCategory(LINKS))
          .setSupportingRule(true),
        ruleEntry("webimage", COMPONENT)
          .addRuleInput(ruleInputEntry(LINK_PARAM).setSuggestionCategory(LINKS))
          .setSupportingRule(true),
        ruleEntry("videofield", COMPONENT)
          .addRuleInput(ruleInputEntry("videos").setSuggestionCategory(VIDEOS).setTypeDisplayName(LIST_OF_VIDEOS)),
        ruleEntry("linkfield", COMPONENT)
          .addRuleInput(ruleInputEntry(LINKS_PARAM).setSuggestionCategory(LINKS).setTypeDisplayName(LIST_OF_LINKS)),
        ruleEntry("orgchartfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(DesignViewOverrideParameterName.SELECTED_USER))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(DesignViewOverrideParameterName.SAVE_SELECTION_TO)),
        ruleEntry("paymentinfofield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(DesignViewOverrideParameterName.PAYMENT_INFO))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(DesignViewOverrideParameterName.SAVE_PAYMENT_INFO_TO)),
        ruleEntry("milestonefield", COMPONENT)
          .addRuleInput(ruleInputEntry(LINKS_PARAM).setSuggestionCategory(LINKS).setTypeDisplayName(LIST_OF_LINKS)));
  }

  /**
   * All ten entries are LAYOUT, so createMetadataMaps puts each one in both componentMap and
   * layoutMap, and none is flagged as supporting. Column-content inputs use blacklist suggestion
   * categories: columnlayout, dashboardlayout and formlayout get COLUMN_LAYOUT_BLACKLIST, and
   * sectionlayout gets SECTION_LAYOUT_BLACKLIST. Button inputs get BUTTONS, except the buttons
   * input of formlayout and formlayoutcolumns, which gets BUTTON_LAYOUT.
   */
  private static List<RuleEntry> basicLayoutRules() {
    return ImmutableList.of(
        ruleEntry("buttonarraylayout", LAYOUT).addRuleInput(ruleInputEntry(BUTTONS_PARAM).setSuggestionCategory(SuggestionCategory.BUTTONS)),
        ruleEntry("buttonlayout", LAYOUT)
          .addRuleInput(ruleInputEntry("primarybuttons").setSuggestionCategory(SuggestionCategory.BUTTONS))
          .addRuleInput(ruleInputEntry("secondarybuttons").setSuggestionCategory(SuggestionCategory.BUTTONS)),
        ruleEntry("dashboardlayoutcolumns", LAYOUT).addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(COLUMNS)),
        ruleEntry("formlayoutcolumns", LAYOUT)
          .addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(COLUMNS))
          .addRuleInput(ruleInputEntry(BUTTONS_PARAM).setSuggestionCategory(BUTTON_LAYOUT)),
        ruleEntry("sectionlayoutcolumns", LAYOUT).addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(COLUMNS)),
        ruleEntry("columnarraylayout", LAYOUT).addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(COLUMNS)),
        ruleEntry("columnlayout", LAYOUT)
          .addRuleInput(ruleInputEntry(CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS)),
        ruleEntry("dashboardlayout", LAYOUT)
          .addRuleInput(ruleInputEntry(FIRST_COLUMN_CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS))
          .addRuleInput(ruleInputEntry(SECOND_COLUMN_CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS)),
        ruleEntry("formlayout", LAYOUT)
          .addRuleInput(ruleInputEntry(FIRST_COLUMN_CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS))
          .addRuleInput(ruleInputEntry(SECOND_COLUMN_CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.COLUMN_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS))
          .addRuleInput(ruleInputEntry(BUTTONS_PARAM).setSuggestionCategory(SuggestionCategory.BUTTON_LAYOUT)),
        ruleEntry("sectionlayout", LAYOUT)
          .addRuleInput(ruleInputEntry(FIRST_COLUMN_CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.SECTION_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS))
          .addRuleInput(ruleInputEntry(SECOND_COLUMN_CONTENTS_PARAM).setSuggestionCategory(SuggestionCategory.SECTION_LAYOUT_BLACKLIST).setTypeDisplayName(LIST_OF_COMPONENTS)));
  }

  /**
   * Chartseries is the only supporting entry here, and its color override is given a Type constant
   * rather than a class. Each of the four chart fields suggests CHART_SERIES for series. Bar and
   * column charts add a Stacking override; the bar chart spells the input name literally, but it
   * is the same string as STACKING.
   */
  private static List<RuleEntry> chartRules() {
    return ImmutableList.of(
        ruleEntry("chartseries", COMPONENT)
          .addRuleInput(ruleInputEntry(LINKS_PARAM).setSuggestionCategory(LINKS).setTypeDisplayName(LIST_OF_LINKS))
          .addRuleInput(ruleInputEntry("color").setOverrideType(Type.CHART_COLOR))
          .setSupportingRule(true),
        ruleEntry("barchartfield", COMPONENT)
          .addRuleInput(ruleInputEntry(SERIES_PARAM).setSuggestionCategory(CHART_SERIES))
          .addRuleInput(ruleInputEntry("stacking").setOverrideType(Stacking.class)),
        ruleEntry("columnchartfield", COMPONENT)
          .addRuleInput(ruleInputEntry(SERIES_PARAM).setSuggestionCategory(CHART_SERIES))
          .addRuleInput(ruleInputEntry(STACKING).setOverrideType(Stacking.class)),
        ruleEntry("linechartfield", COMPONENT)
          .addRuleInput(ruleInputEntry(SERIES_PARAM).setSuggestionCategory(CHART_SERIES)),
        ruleEntry("piechartfield", COMPONENT)
          .addRuleInput(ruleInputEntry(SERIES_PARAM).setSuggestionCategory(CHART_SERIES)));
  }

  /**
   * All ten grid entries are COMPONENT, so gridlayout and rowlayout count as components but not as
   * layouts. Gridrowlayout, gridlayoutcolumnconfig, gridimagecolumn and gridtextcolumn are flagged
   * as supporting. Gridfield maps value and saveinto to the paging-and-selection parameter names,
   * while gridlayout maps selectionvalue to SELECTED_ROWS and routes its headers, rows, column
   * configs and add-row link to grid-specific suggestion categories. The gridlayoutcolumn input
   * name is already lower case, so "component".toLowerCase() stays "component".
   */
  private static List<RuleEntry> gridRules() {
    return ImmutableList.of(
        ruleEntry("gridrowlayout", COMPONENT)
          .addRuleInput(ruleInputEntry(CONTENTS_PARAM).setSuggestionCategory(GRID_CELLS).setTypeDisplayName(LIST_OF_COMPONENTS))
          .setSupportingRule(true),
        ruleEntry("gridfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(PAGING_AND_SELECTION_VALUE))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_PAGING_AND_SELECTION_TO))
          .addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(GRID_COLUMNS).setTypeDisplayName(LIST_OF_COLUMNS)),
        ruleEntry("gridlayout", COMPONENT)
          .addRuleInput(ruleInputEntry("selectionvalue").setParameterName(SELECTED_ROWS))
          .addRuleInput(ruleInputEntry("headercells").setSuggestionCategory(GRID_HEADERS))
          .addRuleInput(ruleInputEntry("rows").setSuggestionCategory(GRID_ROWS))
          .addRuleInput(ruleInputEntry("columnconfigs").setSuggestionCategory(GRID_COLUMN_CONFIGS))
          .addRuleInput(ruleInputEntry("addrowlink").setSuggestionCategory(DYNAMIC_LINK)),
        ruleEntry("gridlayoutcolumnconfig", COMPONENT)
          .addRuleInput(ruleInputEntry("width").setOverrideType(GridColumnWidth.class))
          .setSupportingRule(true),
        ruleEntry("gridimagecolumn", COMPONENT)
          .addRuleInput(ruleInputEntry(DATA_PARAM).setSuggestionCategory(IMAGES).setTypeDisplayName(LIST_OF_IMAGES))
          .addRuleInput(ruleInputEntry(SIZE).setOverrideType(GridImageColumnSize.class))
          .setSupportingRule(true),
        ruleEntry("gridtextcolumn", COMPONENT)
          .addRuleInput(ruleInputEntry(LINKS_PARAM).setSuggestionCategory(LINKS).setTypeDisplayName(LIST_OF_LINKS))
          .addRuleInput(ruleInputEntry("alignment").setOverrideType(GridColumnAlignment.class))
          .setSupportingRule(true),
        ruleEntry("rowlayout", COMPONENT)
          .addRuleInput(ruleInputEntry(CONTENTS_PARAM).setSuggestionCategory(GRID_CELLS)),
        ruleEntry("gridlayoutcolumns", COMPONENT)
          .addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(GRID_LAYOUT_COLUMN)),
        ruleEntry("recordgridlayoutcolumns", COMPONENT)
          .addRuleInput(ruleInputEntry(COLUMNS_PARAM).setSuggestionCategory(GRID_LAYOUT_COLUMN)),
        ruleEntry("gridlayoutcolumn", COMPONENT)
          .addRuleInput(ruleInputEntry("component".toLowerCase()).setSuggestionCategory(GRID_CELLS))
          .addRuleInput(ruleInputEntry("width").setOverrideType(GridColumnWidth.class))
          .addRuleInput(ruleInputEntry("field").setParameterName(SORT_FIELD)));
  }

  /**
   * Eight picker components, none flagged as supporting. Each maps value to a parameter name for
   * the kind of object picked, such as SELECTED_DOCUMENTS or SELECTED_USERS_OR_GROUPS, and every
   * one saves to SAVE_SELECTION_TO. Only pickerfieldcustom adds a selectedlinks input with LINKS
   * suggestions.
   */
  private static List<RuleEntry> pickerRules() {
    return ImmutableList.of(
        ruleEntry("pickerfieldcustom", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_VALUES))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO))
          .addRuleInput(ruleInputEntry(SELECTED_LINKS_PARAM).setSuggestionCategory(LINKS).setTypeDisplayName(LIST_OF_LINKS)),
        ruleEntry("pickerfielddocuments", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_DOCUMENTS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("pickerfielddocumentsandfolders", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_DOCUMENTS_OR_FOLDERS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("pickerfieldfolders", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_FOLDERS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("pickerfieldgroups", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_GROUPS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("pickerfieldrecords", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_RECORDS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("pickerfieldusers", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_USERS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)),
        ruleEntry("pickerfieldusersandgroups", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setParameterName(SELECTED_USERS_OR_GROUPS))
          .addRuleInput(ruleInputEntry(SAVE_INTO_PARAM).setParameterName(SAVE_SELECTION_TO)));
  }

  /**
   * Record-grid counterparts of field entries, with the recordgrid_ prefix as part of the key. All
   * are COMPONENT and none is flagged as supporting. The five scalar fields rename displayvalue to
   * DISPLAY_VALUE, and the progress bar gets only genericRuleEntry. The rich text entry repeats
   * richtextdisplayfield's inputs, and the image field uses GridImageSize where imagefield uses
   * ImageSize.
   */
  private static List<RuleEntry> recordGridRules() {
    return ImmutableList.of(
        genericRuleEntry("recordgrid_progressbarfield", COMPONENT),
        ruleEntry("recordgrid_datefield", COMPONENT).addRuleInput(ruleInputEntry(DISPLAY_VALUE_PARAM).setParameterName(DISPLAY_VALUE)),
        ruleEntry("recordgrid_datetimefield", COMPONENT).addRuleInput(ruleInputEntry(DISPLAY_VALUE_PARAM).setParameterName(DISPLAY_VALUE)),
        ruleEntry("recordgrid_floatingpointfield", COMPONENT).addRuleInput(ruleInputEntry(DISPLAY_VALUE_PARAM).setParameterName(DISPLAY_VALUE)),
        ruleEntry("recordgrid_integerfield", COMPONENT).addRuleInput(ruleInputEntry(DISPLAY_VALUE_PARAM).setParameterName(DISPLAY_VALUE)),
        ruleEntry("recordgrid_textfield", COMPONENT).addRuleInput(ruleInputEntry(DISPLAY_VALUE_PARAM).setParameterName(DISPLAY_VALUE)),
        ruleEntry("recordgrid_richtextdisplayfield", COMPONENT)
          .addRuleInput(ruleInputEntry(VALUE_PARAM).setSuggestionCategory(RICH_TEXT_DISPLAY_FIELD_CHILDREN))
          .addRuleInput(ruleInputEntry(ALIGN).setOverrideType(ValueAlignment.class)),
        ruleEntry("recordgrid_imagefield", COMPONENT)
          .addRuleInput(ruleInputEntry("images").setSuggestionCategory(IMAGES).setTypeDisplayName(LIST_OF_IMAGES))
          .addRuleInput(ruleInputEntry(SIZE).setOverrideType(GridImageSize.class)),
        ruleEntry("recordgrid_linkfield", COMPONENT)
          .addRuleInput(ruleInputEntry(LINKS_PARAM).setSuggestionCategory(LINKS).setTypeDisplayName(LIST_OF_LINKS)));
  }
}
