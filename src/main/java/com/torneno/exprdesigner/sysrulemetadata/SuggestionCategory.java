/*
 * Defines named groups of component type names that the expression designer offers as suggestions,
 * or forbids when the group is flagged as a blacklist. Each constant holds an ordered set of type
 * names with no duplicates. Leaf constants list their type names directly. Composite constants
 * copy the sets of constants declared above them when they are built. toValue turns a constant
 * into a dictionary value with its title, blacklist flag and type list.
 */
package com.torneno.exprdesigner.sysrulemetadata;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public enum SuggestionCategory {

    // These "leaf categories" should be composed of concrete types
    BUTTONS("buttons", false, ImmutableList.of("buttonWidget", "buttonWidgetSubmit")),
    BUTTON_LAYOUT("buttonlayout", false, ImmutableList.of("buttonLayout")),
    CHART_SERIES("chartseries", false, ImmutableList.of("chartSeries")),
    TOP_LEVEL_LAYOUTS("topLevelLayouts", false, ImmutableList.of("columnLayout", "dashboardLayout", "formLayout")),
    COLUMNS("columns", false, ImmutableList.of("columnLayout")),
    SECTIONS("sections", false, ImmutableList.of("sectionLayout")),
    DYNAMIC_LINK("dynamiclink", false, ImmutableList.of("dynamicLink")),
    LINKS("links", false, ImmutableList.of("documentDownloadLink", "dynamicLink", "processTaskLink", "recordLink",
        "safeLink", "userRecordLink", "newsEntryLink", "submitLink")),
    PICKERS("pickers", false, ImmutableList.of("pickerFieldUsers", "pickerFieldGroups", "pickerFieldUsersAndGroups",
        "pickerFieldDocuments", "pickerFieldFolders", "pickerFieldDocumentsAndFolders", "pickerFieldRecords", "pickerFieldCustom")),
    /**
     * Uses the mixed constructor, which adds its own sixteen field types first and then appends
     * PICKERS' eight picker types, so the picker types come last.
     */
    GRID_CELLS("gridcells", false, ImmutableList.of(PICKERS), ImmutableList
        .of("textField", "integerField", "paragraphField", "floatingPointField", "dateField", "dropdownField",
            "checkboxField", "linkField", "barcodeField", "richTextDisplayField", "imageField", "encryptedTextField",
            "radioButtonField", "progressBarField", "dateTimeField", "fileUploadField")),
    GRID_COLUMNS("gridcolumns", false, ImmutableList.of("gridTextColumn", "gridImageColumn")),
    GRID_LAYOUT_COLUMN("gridlayoutcolumn", false, ImmutableList.of("gridLayoutColumn")),
    GRID_ROWS("gridrows", false, ImmutableList.of("gridRowLayout")),
    GRID_HEADERS("gridheaders", false, ImmutableList.of("gridLayoutHeaderCell")),
    GRID_COLUMN_CONFIGS("gridcolumnconfigs", false, ImmutableList.of("gridLayoutColumnConfig")),
    IMAGES("images", false, ImmutableList.of("documentImage", "webImage", "iconIndicator", "iconNewsEvent")),
    VIDEOS("videos", false, ImmutableList.of("webVideo")),
    /**
     * The only leaf constant built with the blacklist flag set to true.
     */
    RICH_TEXT_TOP_LEVEL_BLACKLIST("richTextTopLevelBlacklist", true,
        ImmutableList.of("richTextItem", "richTextListItem", "richTextBulletedList", "richTextNumberedList",
            "richTextImage")),
    RICH_TEXT_DISPLAY_FIELD_CHILDREN("richtextdisplayfieldcomponents", false,
        ImmutableList.of("richTextItem", "richTextBulletedList", "richTextNumberedList", "richTextImage")),
    RICH_TEXT_NESTED_LIST_CHILDREN("richtextlistitemcomponents", false,
        ImmutableList.of("richTextNumberedList", "richTextBulletedList")),
    RICH_TEXT_ITEM_CHILDREN("richtextitemcomponent", false, ImmutableList.of("richTextItem")),
    RICH_TEXT_LIST_ITEM_CHILDREN("richtextlistcomponents", false,
        ImmutableList.of("richTextItem", "richTextListItem", "richTextImage")),
    RICH_TEXT_IMAGE_CHILDREN("richtextimagecomponents", false,
        ImmutableList.of("documentImage", "webImage", "iconIndicator")),


    // Blacklists, made up of combinations of leafs
    TOP_LEVEL_BLACKLIST("topLevelBlacklist", true, LINKS, BUTTONS, GRID_COLUMNS, GRID_ROWS, GRID_HEADERS,
        GRID_COLUMN_CONFIGS, GRID_LAYOUT_COLUMN, CHART_SERIES, IMAGES, VIDEOS, RICH_TEXT_TOP_LEVEL_BLACKLIST),
    /**
     * Yields columnLayout, dashboardLayout and formLayout, followed by every type in
     * TOP_LEVEL_BLACKLIST in that constant's order.
     */
    COLUMN_LAYOUT_BLACKLIST("containers", true, TOP_LEVEL_LAYOUTS, TOP_LEVEL_BLACKLIST),
    /**
     * Adds sectionLayout ahead of COLUMN_LAYOUT_BLACKLIST's types. It has the same name as
     * COLUMN_LAYOUT_BLACKLIST, so the title that toValue emits cannot tell the two apart.
     */
    SECTION_LAYOUT_BLACKLIST("containers", true, SECTIONS, COLUMN_LAYOUT_BLACKLIST);


    /**
     * Keys of the dictionary that toValue builds.
     */
    private static final String TITLE_KEY = "title";
    private static final String DISALLOW_TYPES_KEY = "disallowTypes";
    private static final String PROVIDED_TYPES_KEY = "providedTypes";

    private String name;
    /**
     * LinkedHashSet keeps first-insertion order and drops repeats, so a type reached through two
     * source categories appears once.
     */
    private LinkedHashSet<String> suggestions;
    private boolean isBlacklist;

    SuggestionCategory(String name, boolean isBlacklist, List<String> suggestions) {
        this.name = name;
        this.isBlacklist = isBlacklist;
        this.suggestions = Sets.newLinkedHashSet(suggestions);
        isBlacklist = false;
    }

    /**
     * Builds a composite from other constants only; the union keeps the order in which those
     * constants are passed.
     */
    SuggestionCategory(String name, boolean isBlacklist, SuggestionCategory... suggestionCategories) {
        this.name = name;
        this.isBlacklist = isBlacklist;
        this.suggestions = Sets.newLinkedHashSet(getAllSuggestions(suggestionCategories));
    }

    /**
     * Own type names are inserted before the types of the listed categories, so on a duplicate the
     * name keeps its position from the own list.
     */
    SuggestionCategory(String name, boolean isBlacklist, List<SuggestionCategory> suggestionCategories,
        List<String> suggestions) {
        this.name = name;
        this.isBlacklist = isBlacklist;
        this.suggestions = Sets.newLinkedHashSet(suggestions);
        SuggestionCategory[] categories = suggestionCategories.toArray(new SuggestionCategory[0]);
        this.suggestions.addAll(getAllSuggestions(categories));
    }


    /**
     * Reads only the argument constants, never this one's fields, which is what lets the
     * constructors call it before this constant's set is assigned. Returns an empty set for no
     * arguments.
     */
    private LinkedHashSet<String> getAllSuggestions(SuggestionCategory... suggestionCategories) {
        LinkedHashSet<String> suggestions = Sets.newLinkedHashSet();
        for (SuggestionCategory suggestionCategory : suggestionCategories) {
            suggestions.addAll(suggestionCategory.getSuggestions());
        }

        return suggestions;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live set backing this constant, so any change made through it alters the
     * constant for every caller.
     */
    public Set<String> getSuggestions() {
        return suggestions;
    }

    public boolean isBlacklist() {
        return isBlacklist;
    }

    /**
     * Example: IMAGES gives title "images", disallowTypes false, and providedTypes [documentImage,
     * webImage, iconIndicator, iconNewsEvent].
     */
    public Value<Dictionary> toValue() {
        return FluentDictionary.create()
            .put(TITLE_KEY, Type.STRING.valueOf(name))
            .put(DISALLOW_TYPES_KEY, Type.BOOLEAN.valueOf(isBlacklist ? Type.BOOLEAN_TRUE : Type.BOOLEAN_FALSE)).
                put(PROVIDED_TYPES_KEY, Type.LIST_OF_STRING.valueOf(suggestions.toArray(new String[suggestions.size()])))
            .toValue();
    }
}
