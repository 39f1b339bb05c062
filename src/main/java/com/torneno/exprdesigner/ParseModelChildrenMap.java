package com.torneno.exprdesigner;

import java.util.LinkedHashMap;

/**
 * The keyed children of a parse model, in insertion order. Keys are keywords, which the
 * expression language matches ignoring case, so lookups ignore case too while the spelling first
 * put is kept.
 */
public class ParseModelChildrenMap<T> extends LinkedHashMap<String, T> {
  @Override
  public T get(Object key) {
    return super.get(storedKey(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return super.containsKey(storedKey(key));
  }

  @Override
  public T put(String key, T value) {
    return super.put((String) storedKey(key), value);
  }

  @Override
  public T remove(Object key) {
    return super.remove(storedKey(key));
  }

  private Object storedKey(Object key) {
    if (key instanceof String) {
      for (String storedKey : keySet()) {
        if (storedKey.equalsIgnoreCase((String) key)) {
          return storedKey;
        }
      }
    }
    return key;
  }
}
