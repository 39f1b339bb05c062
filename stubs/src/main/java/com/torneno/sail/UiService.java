// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.sail;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.UiConfigLike;

import java.util.Map;

/**
 * Stand-in for the platform's UI service, which renders interfaces and is not rebuilt here: as
 * the evaluated interface it hands back what the source gives it, a dictionary of the designer
 * expression and the initial bindings (keyed by "domain!name").
 */
public class UiService {
  public TypedValue reevaluateUi(UiSource source, UiConfigLike uiConfig) {
    AppianBindings bindings = source.getInitialBindings0();
    String[] keys = new String[bindings.size()];
    Value<?>[] values = new Value<?>[bindings.size()];
    int i = 0;
    for (Map.Entry<Id, Value<?>> binding : bindings.entrySet()) {
      keys[i] = binding.getKey().toString();
      values[i++] = binding.getValue();
    }
    Dictionary ui = new Dictionary(new String[] {"expression", "bindings"}, new Value<?>[] {
        Type.STRING.valueOf(source.getDesignerUiExpression()), Type.DICTIONARY.valueOf(new Dictionary(keys, values))});
    return new TypedValue(Type.DICTIONARY.getTypeId(), ui);
  }
}
