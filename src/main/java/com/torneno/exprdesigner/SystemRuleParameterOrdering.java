/*
 * Decides whether a system rule's parameters should be put into a standard order and computes that
 * order. shouldReorderParameters looks the rule name up, ignoring case, in a set filled from
 * SYSTEM_RULES_TO_REORDER_PARAMETERS. reorderParameters ranks each parameter name by its position
 * in PARAMETER_ORDER. Both read lookup tables that the static initializer builds with lowercased
 * keys, and both lowercase their input to match. Names missing from the ranking keep their
 * relative order and go after all ranked names.
 */
package com.torneno.exprdesigner;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Reorders the parameters of selected system rules according to a fixed parameter ranking.
 */
public class SystemRuleParameterOrdering {
    /**
     * Rules whose parameters get reordered. The names are written in mixed case but stored
     * lowercased in SYSTEM_RULE_SET, so their casing here does not affect matching.
     * RuleParseModelHydrator reorders a listed rule's call only when that call is keyworded or has
     * no arguments.
     */
    @VisibleForTesting
    protected static final String[] SYSTEM_RULES_TO_REORDER_PARAMETERS = new String[] {
            "barChartField",
            "barcodeField",
            "buttonWidget",
            "buttonWidgetSubmit",
            "checkboxField",
            "checkboxFieldByIndex",
            "columnChartField",
            "dateField",
            "dateTimeField",
            "documentBrowserFieldColumns",
            "documentDownloadLink",
            "documentImage",
            "dropdownField",
            "dropdownFieldByIndex",
            "dynamicLink",
            "encryptedTextField",
            "fileUploadField",
            "floatingPointField",
            "gridField",
            "gridLayoutHeaderCell",
            "gridLayout",
            "imageField",
            "integerField",
            "lineChartField",
            "linkField",
            "milestoneField",
            "multipleDropdownField",
            "multipleDropdownFieldByIndex",
            "orgChartField",
            "paragraphField",
            "pickerFieldCustom",
            "pickerFieldDocuments",
            "pickerFieldDocumentsAndFolders",
            "pickerFieldFolders",
            "pickerFieldGroups",
            "pickerFieldRecords",
            "pickerFieldUsers",
            "pickerFieldUsersAndGroups",
            "pieChartField",
            "processTaskLink",
            "progressBarField",
            "radioButtonField",
            "radioButtonFieldByIndex",
            "recordLink",
            "richTextDisplayField",
            "safeLink",
            "submitLink",
            "textField",
            "timeDisplayField",
            "paymentInfoField",
            "toggleWidget"
    };

    //System rules whose parameter order is kept as is
    @VisibleForTesting
    protected static final String[] SYSTEM_RULES_TO_RETAIN_ORDER = new String[] {
            "addAdminsToGroup",
            "addMembersToGroup",
            "applyComponents",
            "buttonArrayLayout",
            "buttonLayout",
            "cancelProcess",
            "chartSeries",
            "cmiCopyDocumentFromAppian",
            "cmiCopyDocumentToAppian",
            "cmiCopyDocumentToAppianFolder",
            "cmiCreateFolder",
            "cmiDelete",
            "cmiGetFolderChildren",
            "cmiGetObjectIdByPath",
            "cmiGetProperties",
            "cmiGetRepoInfo",
            "columnLayout",
            "createCustomGroup",
            "completeTask",
            "createFolder",
            "createKnowledgeCenter",
            "createUser",
            "dashboardLayout",
            "dashboardLayoutColumns",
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
            "formLayout",
            "formLayoutColumns",
            "fromJson",
            "gridImageColumn",
            "gridLayoutColumnConfig",
            "gridLinkColumn",
            "gridRowLayout",
            "gridSelection",
            "gridTextColumn",
            "groupBrowserFieldColumns",
            "httpAuthenticationBasic",
            "httpHeader",
            "httpQuery",
            "httpQueryParameter",
            "httpResponse",
            "httpWrite",
            "hierarchyBrowserFieldColumns",
            "hierarchyBrowserFieldColumnsNode",
            "iconIndicator",
            "iconNewsEvent",
            "integerDisplayField",
            "jsonPath",
            "listViewItem",
            "lockDocument",
            "modifyFolderSecurity",
            "modifyKnowledgeCenterSecurity",
            "modifyUserSecurity",
            "moveDocument",
            "moveFolder",
            "newsEntryLink",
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
            "richTextBulletedList",
            "richTextItem",
            "richTextListItem",
            "richTextNumberedList",
            "richTextImage",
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
            "sectionLayout",
            "sectionLayoutColumns",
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
            "sortInfo",
            "startProcess",
            "startRuleTestsAll",
            "startRuleTestsApplications",
            "testRunResultForId",
            "testRunStatusForId",
            "tojson",
            "unlockDocument",
            "updateUserProfile",
            "updateUserType",
            "userAndGroupBrowserFieldColumns",
            "userBrowserFieldColumns",
            "userRecordFacets",
            "userRecordIdentifier",
            "userRecordLink",
            "userRecordListViewItem",
            "validationMessage",
            "videoField",
            "webImage",
            "webVideo",
            "writeToDataStoreEntity",
            "writeToMultipleDataStoreEntities",
            "wsConfig",
            "wsHttpCredentials",
            "wsHttpHeaderField",
            "wsUsernameToken",
            "wsUsernameTokenScs"
    };

    /**
     * Lowercased copy of SYSTEM_RULES_TO_REORDER_PARAMETERS, filled once in the static block,
     * which makes shouldReorderParameters a case-insensitive constant-time lookup.
     */
    private static Set<String> SYSTEM_RULE_SET = new HashSet<String>();
    /**
     * Ranking of parameter names by array index, where a lower index sorts earlier; its entries'
     * spellings are used only when a caller's name is absent, which reorderParameters never
     * outputs.
     */
    @VisibleForTesting
    protected static final String[] PARAMETER_ORDER;
    /**
     * Lowercased parameter name mapped to its index in PARAMETER_ORDER, giving reorderParameters a
     * case-insensitive constant-time rank lookup.
     */
    private static Map<String, Integer> PARAMETER_ORDER_MAP;

    static {
        // Lowercasing here pairs with lowercasing the queried name in shouldReorderParameters; a
        // name added to the list in any casing is matched.
        for (String s : SYSTEM_RULES_TO_REORDER_PARAMETERS) {
            SYSTEM_RULE_SET.add(s.toLowerCase());
        }

        // Each name's rank is its index here, e.g. label 0, value 33, saveInto 34. Only relative
        // positions are compared, so inserting a name changes the order only of names listed after
        // it.
        PARAMETER_ORDER = new String[] {
                "label",
                "labelPosition",
                "instructions",
                "helpTooltip",
                "placeholder",
                "placeholderLabel",
                "choiceLabels",
                "choiceValues",
                "target",
                "documentName",
                "documentDescription",
                "totalCount",
                "emptyGridMessage",
                "columns",
                "identifiers",
                "headerCells",
                "columnConfigs",
                "rows",
                "maxSelections",
                "groupFilter",
                "folderFilter",
                "suggestFunction",
                "selectedLabels",
                "selectedTooltips",
                "selectedLinks",
                "style",
                "confirmMessage",
                "confirmButtonStyle",
                "acceptedTypes",
                "buttonLabel",
                "rootGroup",
                "recordType",
                "filters",
                "value",
                "saveInto",
                "refreshAfter",
                "selection",
                "requireSelection",
                "selectable",
                "selectionRequired",
                "required",
                "requiredMessage",
                "pathValue",
                "pathSaveInto",
                "selectionDisabled",
                "selectionValue",
                "selectionSaveInto",
                "addRowLink",
                "readOnly",
                "disabled",
                "masked",
                "choiceLayout",
                "height",
                "submit",
                "validate",
                "skipValidation",
                "validations",
                "validationGroup",
                "steps",
                "links",
                "active",
                "align",
                "categories",
                "series",
                "xAxisTitle",
                "yAxisTitle",
                "yAxisMin",
                "yAxisMax",
                "stacking",
                "showLegend",
                "showDataLabels",
                "showTooltips",
                "allowDecimalAxisLabels",
                "showAsPercentage",
                "images",
                "size",
                "percentage",
                "document",
                "task",
                "identifier",
                "dashboard",
                "uri",
                "altText",
                "caption",
                "link",
                "knowledgeCenter",
                "folder",
                "showAllAncestors",
                "choiceTooltips",
                "choiceIconIdentifiers",
                "hideUsers"
        };

        // Built after PARAMETER_ORDER is assigned, because the map is derived from it.
        PARAMETER_ORDER_MAP = new HashMap<String, Integer>();
        for (int i = 0; i < PARAMETER_ORDER.length; i++) {
            String key = PARAMETER_ORDER[i].toLowerCase();
            // If a name appears twice here, ignoring case, the first index wins and later ones are
            // ignored.
            if (!PARAMETER_ORDER_MAP.containsKey(key)) {
                PARAMETER_ORDER_MAP.put(key, i);
            }
        }
    }

    public static boolean shouldReorderParameters(String systemRuleName) {
        // A null name stops with NullPointerException carrying this message.
        Preconditions.checkNotNull(systemRuleName, "Rule name should not be null.");
        // Matching ignores case: gridfield and GRIDFIELD return true just as gridField does.
        return SYSTEM_RULE_SET.contains(systemRuleName.toLowerCase());
    }

    /**
     * Given a list of system rule parameter names, order them based on the static ordering no regard to
     * nesting, choices arrays, etc...
     *
     * @param systemRuleParameters all parameters for a system rule instantiation
     *
     * @return list of parameter names based on the same rough ordering of most system rule functions
     */
    public static String[] reorderParameters(String[] systemRuleParameters) {
        // A null array stops here with NullPointerException; an empty array yields an empty
        // result.
        Preconditions.checkNotNull(systemRuleParameters, "Parameter list should not be null.");

        String[] sortedParameters = new String[systemRuleParameters.length];
        // parameterSortValues[i] starts as the rank of input i. After sorting it no longer lines
        // up with the input and serves only as a sequence of ranks.
        Integer[] parameterSortValues = new Integer[systemRuleParameters.length];
        // A copy of the ranking is overwritten at each matched rank with the caller's spelling.
        // The output keeps the input casing, e.g. "LABEL" stays "LABEL", and the shared array is
        // left untouched.
        String[] parameterOrderMaintainCase = Arrays.copyOf(PARAMETER_ORDER, PARAMETER_ORDER.length);
        // Unranked names wait here in input order until the output loop takes them.
        Queue<String> unhandledParameters = new LinkedList<String>();

        for (int i = 0; i < systemRuleParameters.length; i++) {
            String param = systemRuleParameters[i];
            // A null entry fails here at toLowerCase with NullPointerException.
            Integer position = PARAMETER_ORDER_MAP.get(param.toLowerCase());
            if (position == null) {
                unhandledParameters.add(param);
                // MAX_VALUE puts every unranked name after all ranked ones once sorted.
                parameterSortValues[i] = Integer.MAX_VALUE;
            } else {
                parameterSortValues[i] = position;
                // Two inputs with the same lowercase name share this slot, so both output
                // positions receive the later spelling.
                parameterOrderMaintainCase[position] = param;
            }
        }
        // Sorting the plain rank numbers is enough, because each rank maps back to a name through
        // parameterOrderMaintainCase or the queue.
        Arrays.sort(parameterSortValues);

        for (int i = 0; i < parameterSortValues.length; i++) {
            int pos = parameterSortValues[i];
            // Each MAX_VALUE slot takes the next queued name, so unranked names stay in input
            // order at the end. Example: ["value", "Label", "foo", "saveInto"] gives ranks 33, 0,
            // MAX, 34, sorted 0, 33, 34, MAX, and the result ["Label", "value", "saveInto",
            // "foo"].
            sortedParameters[i] = pos == Integer.MAX_VALUE
                                  ? unhandledParameters.remove()
                                  : parameterOrderMaintainCase[pos];
        }
        // The result always has the same length as the input and holds the same names, apart from
        // the shared-slot case of names that match when lowercased.
        return sortedParameters;
    }
}
