// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.uidesigner.conf;

import com.torneno.tempo.common.Constants.LinkRel;
import com.torneno.type.cdt.LinkLike;

/**
 * Stand-in for the platform's link builder: builds a link from its href, relation, title and
 * HTTP method.
 */
public final class LinkHelper {
  private LinkHelper() {
  }

  public static Builder builder(String href) {
    return new Builder(href);
  }

  public static final class Builder {
    private final String href;
    private LinkRel rel;
    private String title;
    private String method;

    private Builder(String href) {
      this.href = href;
    }

    public Builder rel(LinkRel rel) {
      this.rel = rel;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder method(String method) {
      this.method = method;
      return this;
    }

    public LinkLike build() {
      final String text = rel + " " + method + " " + href + (title == null ? "" : " \"" + title + "\"");
      return new LinkLike() {
        @Override
        public String toString() {
          return text;
        }
      };
    }
  }
}
