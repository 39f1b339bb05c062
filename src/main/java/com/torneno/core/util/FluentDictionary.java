package com.torneno.core.util;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A builder of dictionary values. Keys keep the order in which they were first put; putting a key
 * again replaces its value. toValue() gives a snapshot, so the builder can go on after it.
 * Subclasses may put a key with put(path(key), value) from an initializer.
 */
public class FluentDictionary extends FluentFieldAddressable<FluentDictionary, Dictionary> {
  private final Map<String, Value<?>> fields = new LinkedHashMap<>();

  public FluentDictionary() {
  }

  public static FluentDictionary create() {
    return new FluentDictionary();
  }

  /**
   * A builder starting with the keys of the dictionary value (which may be wrapped in a variant);
   * a null value gives an empty builder.
   */
  public static FluentDictionary fromExistingDictionary(Value<?> existing) {
    FluentDictionary builder = new FluentDictionary();
    if (!Value.isNull(existing)) {
      Dictionary dictionary = (Dictionary) existing.getRuntimeValue().getValue();
      for (String key : dictionary.keySet()) {
        builder.put(key, dictionary.getValue(key));
      }
    }
    return builder;
  }

  /** A path of keys into nested dictionaries. */
  protected static Path path(String... keys) {
    return new Path(keys);
  }

  @Override
  public FluentDictionary put(String key, Value<?> value) {
    fields.put(key, value);
    return this;
  }

  /**
   * Puts the value under the key of a one-key path.
   */
  protected FluentDictionary put(Path path, Value<?> value) {
    return put(path.keys[0], value);
  }

  @Override
  public Value<Dictionary> toValue() {
    return Type.DICTIONARY.valueOf(new Dictionary(fields.keySet().toArray(new String[0]),
        fields.values().toArray(new Value<?>[0])));
  }

  /**
   * The keys of an entry.
   */
  protected static final class Path {
    private final String[] keys;

    private Path(String[] keys) {
      this.keys = keys.clone();
    }
  }
}
