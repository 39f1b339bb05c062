// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.sail;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.process.runtime.forms.LegacyDesignerForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.LinkLike;

import java.util.List;

/**
 * Stand-in for the platform's source of an interface: the expression that defines the interface
 * and the bindings it starts with, which the UI service evaluates.
 */
public abstract class UiSource {
  /**
   * Binding that tells whether the interface's state changed since it was last evaluated.
   */
  protected static final Id FLOW_DIRTY_FLAG = new Id(Domain.getDomain("ui"), "flowDirty");

  protected UiSource(ServiceContext serviceContext) {
  }

  public abstract TypedValue evaluate();

  protected abstract String getDesignerUiExpression();

  protected abstract boolean isHonorStatefulRequest();

  protected abstract AppianBindings getInitialBindings0();

  public abstract String getEncryptionSalt();

  protected abstract List<LinkLike> getHypermediaControls(String baseUri);

  public abstract LegacyDesignerForm.FormFormats getFormFormats();

  protected abstract String getPerformanceLogName();
}
