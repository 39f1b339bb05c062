// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.uritemplates;

import com.appian.uri.UriTemplate;
import com.appian.uri.UriTemplateKey;
import com.torneno.core.expr.portable.Type;

import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Stand-in for the platform's registry of URI templates: it holds only the application-scope
 * template of the documentation pane's re-evaluation link.
 */
public final class UriTemplateMappings {
  private static final UriTemplateMappings INSTANCE = new UriTemplateMappings();

  private final Map<UriTemplateKey, UriTemplate> applicationTemplates = Collections.singletonMap(
      UriTemplateKey.builder(new QName(Type.TYPES_NAMESPACE, "Deferred")).setRel("x-ifcdesigner-docreeval")
          .setScope("application").build(),
      new UriTemplate("designer/docs/reeval"));

  private UriTemplateMappings() {
  }

  public static UriTemplateMappings get() {
    return INSTANCE;
  }

  public Map<UriTemplateKey, UriTemplate> getUriTemplatesByScope(UriTemplateScope scope) {
    return scope == UriTemplateScope.APPLICATION ? applicationTemplates : Collections.emptyMap();
  }
}
