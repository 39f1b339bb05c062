/*
 * Declares the auto-suggest entry points and the names shared with them. The short getSuggestions
 * overload takes only a service context, the text and a keyword. The long one also takes the
 * expression text, the trigger source, the editor context, a data-servers version id and a user
 * name. SuggestType gives each suggestion kind a fixed string.
 */
package com.torneno.exprdesigner.autosuggest;

import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;

public interface AutoSuggest {
  int BATCH_SIZE = 20;

  /**
   * Holds the one-character string "." in a String constant.
   */
  static final String PROPERTY_DELIMITER = String.valueOf('.');

  TypedValue getSuggestions(ServiceContext sc, String text, TypedValue keyword);

  TypedValue getSuggestions(ServiceContext sc, String text, TypedValue keyword, String expressionText, AutoSuggestSource autoSuggestSource, ExpressionEditorContext expressionEditorContext, Long dataServersVersionId, String userName);

  /**
   * Each constant keeps its own string; the strings are all distinct, and mostly snake_case, but
   * FeatureFlag uses "featureFlag".
   */
  public static enum SuggestType {
      Function("function"),
      Folder("folder"),
      Constant("constant"),
      Decision("decision"),
      OutboundIntegration("outbound_integration"),
      FreeformRule("rule"),
      QueryRule("query_rule"),
      SailRule("sail_rule"),
      Datatype("datatype"),
      Domain("domain"),
      Record("record"),
      EnumSuggestion("enum_suggestion"),
      RecordTypeProperty("record_property"),
      RecordAction("record_action"),
      RecordFilter("record_filter"),
      RecordField("record_field"),
      RecordFieldUi("record_field_ui"),
      RecordFieldProperties("record_field_properties"),
      RecordSearchResults("record_search_results"),
      RecordRelationship("record_relationship"),
      RuleInput("rule_input"),
      LocalVariable("local_variable"),
      UserFilter("user_filter"),
      VariableSuggestionDefault("variable_default"),
      WebApi("web_api"),
      Keyword("keyword"),
      FeatureFlag("featureFlag"),
      TranslationString("translation_string"),
      TranslationVariable("translation_variable"),
      Portal("portal"),
      PortalPage("portal_page"),
      Site("site"),
      SitePage("site_page"),
      ControlPanel("control_panel"),
      ControlPanelInterfaceType("control_panel_interface_type");

      private final String name;

      SuggestType(String name) {
          this.name = name;
      }

      public String getName() {
          return name;
      }

      /**
       * Returns the string, not the constant name, so OutboundIntegration prints as
       * "outbound_integration", and valueOf cannot parse that back.
       */
      @Override
      public String toString() {
          return name;
      }
  }
}
