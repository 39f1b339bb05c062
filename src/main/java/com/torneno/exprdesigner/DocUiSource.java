/*
 * Serves a documentation pane UI for one named rule or function, evaluated through a UiService.
 * The constructor stores the service, an optional UI config, and the name and domain.
 * getInitialBindings0 turns name and domain into a query dictionary bound to ui!queryProperties,
 * which the fixed designer expression reads. Evaluation delegates to the service with the stored
 * config. The update and self links both point at a re-evaluation endpoint resolved from the
 * application-scope URI templates.
 */
package com.torneno.exprdesigner;

import com.appian.uri.UriTemplate;
import com.appian.uri.UriTemplateKey;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.util.FluentDictionary;
import com.torneno.process.runtime.forms.LegacyDesignerForm;
import com.torneno.sail.UiService;
import com.torneno.sail.UiSource;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tempo.common.Constants;
import com.torneno.type.cdt.LinkLike;
import com.torneno.type.cdt.UiConfigLike;
import com.torneno.uidesigner.conf.LinkHelper;
import com.torneno.uritemplates.UriTemplateMappings;
import com.torneno.uritemplates.UriTemplateScope;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.List;

import javax.xml.namespace.QName;

public class DocUiSource extends UiSource {
  private static final Domain UI_DOMAIN = Domain.getDomain("ui");

  public static final String ENCRYPTION_SALT = "documentation";
  public static final Id QUERY_PROPERTIES = new Id(UI_DOMAIN, "queryProperties");

  private final UiService uiService;

  private final String name;
  private final String domain;
  private final UiConfigLike uiConfig;

  private static final UriTemplateKey DOC_REST_REEVAL_KEY =
      UriTemplateKey.builder(new QName("http://www.appian.com/ae/types/2009",
          "Deferred"))
              .setRel("x-ifcdesigner-docreeval").setScope("application")
              .build();

  /**
   * Looked up once at class load from the application-scope templates by DOC_REST_REEVAL_KEY.
   */
  private static final UriTemplate DOC_REST_REEVAL_URL = (UriTemplate) UriTemplateMappings.get()
      .getUriTemplatesByScope(UriTemplateScope.APPLICATION).get(DOC_REST_REEVAL_KEY);

  public static final String QUERY = "query";
  public static final String USE_FRIENDLY_DOCS = "useFriendlyDocs";
  public static final String INCLUDE_PARAMETERS = "includeParameters";

  public DocUiSource(UiService uiService, UiConfigLike uiConfig, String name, String domain) {
    super(null);
    this.uiService = Preconditions.checkNotNull(uiService);
    this.uiConfig = uiConfig;

    // Without a UI config the name and domain are required and a null throws; with one, either may
    // be null.
    if (uiConfig == null) {
      this.name = Preconditions.checkNotNull(name);
      this.domain = Preconditions.checkNotNull(domain);
    } else {
      this.name = name;
      this.domain = domain;
    }
  }

  @Override
  public TypedValue evaluate() {
    /* Reevaluate using these bindings and config */
    return uiService.reevaluateUi(this, uiConfig);
  }

  @Override
  protected String getDesignerUiExpression() {
    return "a!expd_sailRuleDocPane(ui!queryProperties)";
  }

  @Override
  protected boolean isHonorStatefulRequest() {
    return false;
  }

  @Override
  protected AppianBindings getInitialBindings0() {
    AppianBindings bindings = new AppianBindings();
    // QUERY is domain!name when a domain is given, else the bare name, e.g. domain "fn" and name
    // "sum" give "fn!sum"; friendly docs are off and parameters are included.
    FluentDictionary queryProperties = FluentDictionary.create()
        .put(QUERY, Type.STRING.valueOf(Strings.isNullOrEmpty(domain) ? name : domain + "!" + name))
        .put(USE_FRIENDLY_DOCS, Type.BOOLEAN.valueOf(Type.BOOLEAN_FALSE))
        .put(INCLUDE_PARAMETERS, Type.BOOLEAN.valueOf(Type.BOOLEAN_TRUE));
    bindings.put(QUERY_PROPERTIES, queryProperties.toValue());
    // The flow dirty flag starts as a null boolean rather than true or false.
    bindings.put(FLOW_DIRTY_FLAG, Type.BOOLEAN.nullValue());
    return bindings;
  }

  @Override
  public String getEncryptionSalt() {
    return ENCRYPTION_SALT;
  }

  @Override
  protected List<LinkLike> getHypermediaControls(String baseUri) {
    // The added slash makes the expanded template resolve beneath baseUri instead of replacing its
    // last segment, e.g. base ending /rest and relative x give /rest/x.
    String href = URI.create(baseUri + "/").resolve(DOC_REST_REEVAL_URL.expand(ImmutableMap.of())).toString();
    return Lists.newArrayList(
        LinkHelper.builder(href).rel(Constants.LinkRel.UPDATE).title("Update").method("POST").build(),
        LinkHelper.builder(href).rel(Constants.LinkRel.SELF).method("GET").build());
  }

  @Override
  public LegacyDesignerForm.FormFormats getFormFormats() {
    return LegacyDesignerForm.FormFormats.NORMAL;
  }

  @Override
  protected String getPerformanceLogName() {
    // Sources built with a null name, which a UI config permits, log under plain DocUiSource.
    return name != null ? "DocUiSource/" + name : "DocUiSource";
  }
}
