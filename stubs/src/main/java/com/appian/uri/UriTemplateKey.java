// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.appian.uri;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * Stand-in for the platform's key of a URI template: the type it serves, the link relation and the
 * scope.
 */
public final class UriTemplateKey {
  private final QName qName;
  private final String rel;
  private final String scope;

  private UriTemplateKey(QName qName, String rel, String scope) {
    this.qName = qName;
    this.rel = rel;
    this.scope = scope;
  }

  public static Builder builder(QName qName) {
    return new Builder(qName);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UriTemplateKey)) {
      return false;
    }
    UriTemplateKey other = (UriTemplateKey) o;
    return qName.equals(other.qName) && Objects.equals(rel, other.rel) && Objects.equals(scope, other.scope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(qName, rel, scope);
  }

  public static final class Builder {
    private final QName qName;
    private String rel;
    private String scope;

    private Builder(QName qName) {
      this.qName = qName;
    }

    public Builder setRel(String rel) {
      this.rel = rel;
      return this;
    }

    public Builder setScope(String scope) {
      this.scope = scope;
      return this;
    }

    public UriTemplateKey build() {
      return new UriTemplateKey(qName, rel, scope);
    }
  }
}
