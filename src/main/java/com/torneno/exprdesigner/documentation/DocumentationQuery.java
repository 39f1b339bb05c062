/*
 * Immutable value object describing one documentation lookup, created only through its nested
 * builder. The builder's constructor takes the four required values: query, query without domain,
 * request type and locale. Optional flags and strings are set with chained setters, each of which
 * returns the same builder. build() then copies every builder field into the final fields of a new
 * query, which callers read back through getters. Options that are never set keep the builder
 * defaults: flags false, parameter name and subtype empty strings, and context
 * ExpressionEditorContext.ANY.
 */
package com.torneno.exprdesigner.documentation;

import com.torneno.core.expr.portable.cdt.ExpressionEditorContext;

import java.util.Locale;

public final class DocumentationQuery {
  /**
   * Kinds of lookup a query can ask for; this class only carries the chosen value and never
   * branches on it.
   */
  public enum DocumentationQueryRequestType {
    CONTENT_OBJECT_REQUEST, PARAM_REQUEST, CONTENT_HAS_VIEWABLE_DOC_REQUEST, DATATYPE_REQUEST, DATATYPE_FIELD_REQUEST, RECORD_TYPE_REFERENCE, TS, PORTAL_REFERENCE, SITE_REFERENCE, CONTROL_PANEL_REFERENCE
  };

  private final String query;
  private final String queryWithoutDomain;
  private final DocumentationQueryRequestType requestType;
  private final Locale locale;

  private final boolean useFriendlyDocs;
  private final boolean includeParams;
  private final boolean isRecordReferenceConstructor;
  private final boolean isRecordFieldUiReferenceConstructor;
  private final boolean isTranslationReferenceConstructor;
  private final String paramName;
  private final String subType;
  private final ExpressionEditorContext context;

  /**
   * Private, so the only way to get an instance is build(). Every field is final and assigned once
   * here, so later setter calls on the builder cannot change a query that was already built.
   */
  private DocumentationQuery(DocumentationQueryBuilder builder) {
    useFriendlyDocs = builder.useFriendlyDocs;
    includeParams = builder.includeParams;
    isRecordReferenceConstructor = builder.isRecordReferenceConstructor;
    isTranslationReferenceConstructor = builder.isTranslationReferenceConstructor;
    query = builder.query;
    queryWithoutDomain = builder.queryWithoutDomain;
    paramName = builder.paramName;
    subType = builder.subType;
    requestType = builder.requestType;
    locale = builder.locale;
    context = builder.context;
    isRecordFieldUiReferenceConstructor = builder.isRecordFieldUiReferenceConstructor;
  }

  public boolean getUseFriendlyDocs() {
    return useFriendlyDocs;
  }

  public boolean getIncludeParams() {
    return includeParams;
  }

  public boolean isRecordReferenceConstructor() {
    return isRecordReferenceConstructor;
  }

  public boolean isRecordFieldUiReferenceConstructor() {
    return isRecordFieldUiReferenceConstructor;
  }

  public boolean isTranslationReferenceConstructor() {
    return isTranslationReferenceConstructor;
  }

  public String getQuery() {
    return query;
  }

  public String getQueryWithoutDomain() {
    return queryWithoutDomain;
  }

  /**
   * Returns an empty string rather than null when the builder never set a parameter name, unless a
   * caller passed null explicitly.
   */
  public String getParamName() {
    return paramName;
  }

  /**
   * Same empty-string default as the parameter name when no subtype was given.
   */
  public String getSubtype() {
    return subType;
  }

  public DocumentationQueryRequestType getRequestType() {
    return requestType;
  }

  public Locale getLocale() {
    return locale;
  }

  /**
   * Returns ExpressionEditorContext.ANY when the builder's setContext was never called.
   */
  public ExpressionEditorContext getContext() {
    return context;
  }

  public static class DocumentationQueryBuilder {
    /**
     * These four are final and have no setters, so they can only be supplied through the builder's
     * constructor; no null checks are made on them.
     */
    private final String query;
    private final String queryWithoutDomain;
    private final DocumentationQueryRequestType requestType;
    private final Locale locale;
    private boolean useFriendlyDocs = false;
    private boolean includeParams = false;
    private boolean isRecordReferenceConstructor = false;
    /**
     * Has no initializer, but Java defaults an unset boolean field to false, so it behaves like
     * the other flags.
     */
    private boolean isRecordFieldUiReferenceConstructor;
    private boolean isTranslationReferenceConstructor = false;
    private String paramName = "";
    private String subType = "";
    /**
     * Default used when setContext is never called.
     */
    private ExpressionEditorContext context = ExpressionEditorContext.ANY;

    public DocumentationQueryBuilder(String query, String queryWithoutDomain, DocumentationQueryRequestType requestType, Locale locale) {
      this.query = query;
      this.queryWithoutDomain = queryWithoutDomain;
      this.requestType = requestType;
      this.locale = locale;
    }

    public DocumentationQueryBuilder useFriendlyDocs(boolean useFriendlyDocs) {
      this.useFriendlyDocs = useFriendlyDocs;
      return this;
    }

    public DocumentationQueryBuilder includeParams(boolean includeParams) {
      this.includeParams = includeParams;
      return this;
    }

    public DocumentationQueryBuilder isRecordFieldUiReferenceConstructor(boolean isRecordFieldUiReferenceConstructor) {
      this.isRecordFieldUiReferenceConstructor = isRecordFieldUiReferenceConstructor;
      return this;
    }

    public DocumentationQueryBuilder isRecordReferenceConstructor(boolean isRecordReferenceConstructor) {
      this.isRecordReferenceConstructor = isRecordReferenceConstructor;
      return this;
    }

    public DocumentationQueryBuilder isTranslationReferenceConstructor(boolean isTranslationReferenceConstructor) {
      this.isTranslationReferenceConstructor = isTranslationReferenceConstructor;
      return this;
    }

    public DocumentationQueryBuilder paramName(String paramName) {
      this.paramName = paramName;
      return this;
    }

    public DocumentationQueryBuilder subType(String subType) {
      this.subType = subType;
      return this;
    }

    public DocumentationQueryBuilder setContext(ExpressionEditorContext context) {
      this.context = context;
      return this;
    }

    /**
     * Can be called repeatedly, and each call yields a separate query holding the builder's values
     * at that moment; for example, build, then useFriendlyDocs(true), then build gives two queries
     * that differ only in that flag.
     */
    public DocumentationQuery build() {
      return new DocumentationQuery(this);
    }
  }
}
