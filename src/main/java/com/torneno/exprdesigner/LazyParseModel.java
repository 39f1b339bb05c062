/*
 * Presents a parse model backed by a ParseModel CDT record, decoding each field only on first
 * access and caching the result. Most scalar fields pair a cached value with a loaded flag,
 * because null is a legitimate cached result. Children are decoded once into either a keyword map
 * or an ordered list, with shared sentinel objects marking the not-yet-decoded state. Copies are
 * made from a clone of the backing record, and equality and hashing depend only on that record,
 * never on the caches.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.common.util.ToStringDeferrer;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.Record;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentFieldAddressable;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.cdt.value.autogen.ParseModelTokens;
import com.torneno.type.cdt.value.autogen.ParseModelUnlimitedParameterPosition;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LazyParseModel extends BaseParseModel<LazyParseModel> {

  private static final String NULL_INPUT_PARSE_MODEL_MESSAGE = "Parse Model node CDT should not be null";

  private static final String NOT_PARSE_MODEL_VALUE_MESSAGE = "Value input to constructor must be a ParseModel type. Was: %s";

  private static final String CHILDREN_TYPE_ERROR_MESSAGE = "Expected Parse Model children field to be either a Dictionary or a List of Parse Model. Recieved: %s";

  private static final String CHILDREN_FIELD_SHOULD_NEVER_BE_NULL = "Children of a Parse Model should never be null: %s.";

  private static final String EVERY_CHILD_MUST_BE_A_CDT = "Every child must be a Parse Model CDT but found type: %s";

  /**
   * Sentinel compared by identity, not contents: it is empty just like a decoded empty child list,
   * so only reference equality tells the two apart.
   */
  private static final List<LazyParseModel> CHILD_LIST_NOT_INITIALIZED = Arrays.asList(new LazyParseModel[0]);

  /**
   * Sentinel compared by identity against cachedChildrenAsMap; it is never filled, since map
   * decoding assigns a new map before putting anything.
   */
  private static final Map<String, LazyParseModel> CHILD_MAP_NOT_INITIALIZED = Maps.newHashMap();

  /**
   * The only state that equals, hashCode and copy use; every cached field below is derived from
   * it.
   */
  private final com.torneno.type.cdt.value.autogen.ParseModel parseModelCdt;

  // Cached fields:

  private ParseModelNodeType cachedType = null;

  private boolean isTypeLoaded = false;

  private List<ParseModelNodeSubtype> cachedSubtypes = null;

  private boolean areSubtypesLoaded = false;

  private String cachedName = null;

  private boolean isNameLoaded = false;

  private ParseModelElementType cachedElementType = null;

  private boolean isElementTypeLoaded = false;

  private Integer cachedElementIndex = null;

  private String cachedElementName = null;

  private boolean isElementNameLoaded = false;

  private String cachedValue = null;

  private boolean isValueLoaded = false;

  private Object[] cachedPath = null;

  private boolean isPathLoaded = false;

  /**
   * Starts as the sentinel; after decoding it holds the list form, or null when children are a
   * dictionary or absent.
   */
  private List<LazyParseModel> cachedChildrenAsList = CHILD_LIST_NOT_INITIALIZED;

  /**
   * Starts as the sentinel; after decoding it holds the keyword map, or null when children are a
   * list or absent.
   */
  private Map<String, LazyParseModel> cachedChildrenAsMap = CHILD_MAP_NOT_INITIALIZED;

  private Value<?> cachedDetails = null;

  private boolean areDetailsLoaded = false;

  private UnlimitedParameterPosition cachedUnlimitedParameterPosition = null;

  private boolean isUnlimitedParameterPositionLoaded = false;

  private Domain cachedDomain = null;

  private boolean isDomainLoaded = false;

  private List<List<String>> cachedTokens = null;

  private boolean areTokensLoaded = false;

  private Value<Record> cachedToValue = null;

  private boolean isToValueLoaded = false;

  public LazyParseModel(final com.torneno.type.cdt.value.autogen.ParseModel parseModelCdt) {
    Preconditions.checkNotNull(parseModelCdt, NULL_INPUT_PARSE_MODEL_MESSAGE);
    this.parseModelCdt = parseModelCdt;
  }

  /**
   * Creates a Parse Model backed by the given Parse Model CDT value. Will throw exceptions if the value
   * is null or not a Parse Model value.
   * 
   * @param value A value
   */
  public LazyParseModel(final Value<?> value) {
    // Null values are rejected first; then the runtime value's type must be exactly the ParseModel
    // CDT type before the unchecked cast to a record value.
    Preconditions.checkArgument(!Value.isNull(value), NULL_INPUT_PARSE_MODEL_MESSAGE);
    Value<?> runtimeValue = value.getRuntimeValue();
    Preconditions.checkArgument(ParseModelToValueCdtConverter.getParseModelType().equals(runtimeValue.getType()),
        NOT_PARSE_MODEL_VALUE_MESSAGE, runtimeValue.getType());
    this.parseModelCdt = new com.torneno.type.cdt.value.autogen.ParseModel((Value<Record>) runtimeValue);
  }

  @Override
  public LazyParseModel copy() {
    // Builds the copy from a clone of the backing record value rather than sharing this instance's
    // record.
    return createFromRecordBuilder(createBuilderFromRecordCopy());
  }

  @Override
  public LazyParseModel copy(ParseModelNodeSubtype... subtypes) {
    FluentFieldAddressable builder = createBuilderFromRecordCopy();
    // Only the subtype field differs from a plain copy; the given subtypes replace the existing
    // ones.
    builder.put("subtype", ParseModelNodeSubtype.ParseModelNodeSubtypeValueConverter.toValue(Arrays.asList(subtypes)));
    return createFromRecordBuilder(builder);
  }

  @Override
  public ParseModelNodeType getType() {
    if(!isTypeLoaded) {
      cachedType = ParseModelNodeType.fromName(parseModelCdt.getType().value());
      isTypeLoaded = true;
    }
    return cachedType;
  }

  @Override
  public List<ParseModelNodeSubtype> getSubtypes() {
    if(!areSubtypesLoaded) {
      cachedSubtypes = ParseModelNodeSubtype.ParseModelNodeSubtypeValueConverter.toSubtypeList(parseModelCdt.getSubtype());
      areSubtypesLoaded = true;
    }
    return cachedSubtypes;
  }

  @Override
  public String getName() {
    if(!isNameLoaded) {
      String name = parseModelCdt.getName();
      // An empty name is normalized to null, so callers see one form of absent name.
      if(Strings.isNullOrEmpty(name)) {
        cachedName = null;
      } else {
        cachedName = name;
      }
      isNameLoaded = true;
    }
    return cachedName;
  }

  @Override
  public ParseModelElementType getElementType() {
    if(!isElementTypeLoaded) {
      com.torneno.type.cdt.value.autogen.ParseModelElementType elementType = parseModelCdt.getElementType();
      cachedElementType = elementType == null ? null : ParseModelElementType.fromName(elementType.value());
      isElementTypeLoaded = true;
    }
    return cachedElementType;
  }

  @Override
  public Integer getElementIndex() {
    loadElementName();
    return cachedElementIndex;
  }

  @Override
  public String getElementName() {
    loadElementName();
    return cachedElementName;
  }

  @Override
  public String getValue() {
    if(!isValueLoaded) {
      String value = parseModelCdt.getValue();
      if(Strings.isNullOrEmpty(value)) {
        cachedValue = null;
      } else {
        cachedValue = value;
      }
      isValueLoaded = true;
    }
    return cachedValue;
  }

  @Override
  public Object[] getPath() {
    if(!isPathLoaded) {
      List<Object> path = parseModelCdt.getPath();
      cachedPath = path.toArray(new Object[path.size()]);
      isPathLoaded = true;
    }
    // Returns a fresh array on each call so callers cannot alter the cached path.
    return Arrays.copyOf(cachedPath, cachedPath.length);
  }

  @Override
  public List<LazyParseModel> getChildren() {
    initializeChildNodes();
    // List form first, then dictionary values; both null means the record had no children, giving
    // an empty list. In every case the caller gets a new list, not the cache.
    if(null != cachedChildrenAsList) {
      return Lists.newCopyOnWriteArrayList(cachedChildrenAsList);
    } else if(null != cachedChildrenAsMap) {
      return Lists.newCopyOnWriteArrayList(cachedChildrenAsMap.values());
    } else {
      return Lists.newArrayList();
    }
  }

  @Override
  protected List<LazyParseModel> getChildrenList() {
    initializeChildNodes();
    // Unlike getChildren, this hands back the cached list itself when one exists.
    if(null == cachedChildrenAsList) {
      return Lists.newArrayList();
    }
    return cachedChildrenAsList;
  }

  @Override
  protected Map<String, LazyParseModel> getChildrenMap() {
    initializeChildNodes();
    return cachedChildrenAsMap;
  }

  @Override
  public boolean childrenAccessibleByIndex() {
    initializeChildNodes();
    // Both this and childrenAccessibleByKey return false when the record has no children.
    return cachedChildrenAsList != null && cachedChildrenAsMap == null;
  }

  @Override
  public boolean childrenAccessibleByKey() {
    initializeChildNodes();
    return cachedChildrenAsMap != null && cachedChildrenAsList == null;
  }

  @Override
  public boolean isGenerated() {
    return parseModelCdt.isIsGenerated();
  }

  @Override
  public Value<?> getDetails() {
    if(!areDetailsLoaded) {
      // A null runtime details value is cached as null, and the loaded flag stops the record being
      // read again.
      Value<?> details = parseModelCdt.getDetails().getRuntimeValue();
      if(Value.isNull(details)) {
        cachedDetails = null;
      } else {
        cachedDetails = details;
      }
      areDetailsLoaded = true;
    }
    return cachedDetails;
  }

  @Override
  public UnlimitedParameterPosition getUnlimitedParameterPosition() {
    if(!isUnlimitedParameterPositionLoaded) {
      ParseModelUnlimitedParameterPosition unlimited = parseModelCdt.getUnlimited();
      cachedUnlimitedParameterPosition = unlimited == null ? null : UnlimitedParameterPosition.fromName(
          unlimited.value());
      isUnlimitedParameterPositionLoaded = true;
    }
    return cachedUnlimitedParameterPosition;
  }

  @Override
  public boolean isUnlimitedParam() {
    return parseModelCdt.isIsUnlimitedParam();
  }

  @Override
  public Domain getDomain() {
    if(!isDomainLoaded) {
      String domain = parseModelCdt.getDomain();
      // A missing or empty domain string maps to Domain.DEFAULT rather than null.
      if(Strings.isNullOrEmpty(domain)) {
        cachedDomain = Domain.DEFAULT;
      } else {
        cachedDomain = Domain.getDomain(domain);
      }
      isDomainLoaded = true;
    }
    return cachedDomain;
  }

  @Override
  public List<List<String>> getTokens() {
    if(!areTokensLoaded) {
      List<ParseModelTokens> tokenLists = parseModelCdt.getTokens();
      cachedTokens = Lists.newArrayListWithCapacity(tokenLists.size());
      for(ParseModelTokens tokenList : tokenLists) {
        // Each inner token list is copied into a new list; the outer cached list is returned
        // directly.
        cachedTokens.add(Lists.newArrayList(tokenList.getTokens()));
      }
      areTokensLoaded = true;
    }
    return cachedTokens;
  }

  @Override
  public <F extends FieldAddressable> Value<F> toValue() {
    if (!isToValueLoaded) {
      cachedToValue = parseModelCdt.toValue();
      isToValueLoaded = true;
    }
    // Unchecked cast: the caller's type parameter is not checked against the record type.
    return (Value<F>) (Value) cachedToValue;
  }

  @Override
  public final boolean equals(final Object other) {
    if(this == other) {
      return true;
    } else if(other == null) {
      return false;
    } else if(!(other instanceof LazyParseModel)) {
      return false;
    }

    LazyParseModel otherLazyParseModel = (LazyParseModel) other;
    // Two models are equal when their backing CDTs are equal, regardless of which fields either
    // has decoded.
    return Objects.equal(this.parseModelCdt, otherLazyParseModel.parseModelCdt);
  }

  @Override
  public final int hashCode() {
    if(this.parseModelCdt == null) {
      return 0;
    }
    return this.parseModelCdt.hashCode();
  }

  private boolean areChildrenNotInitialized() {
    // True only while both fields still hold the sentinels; once decoding sets either to a real
    // value or null, this stays false and decoding never repeats.
    return cachedChildrenAsMap == CHILD_MAP_NOT_INITIALIZED && cachedChildrenAsList == CHILD_LIST_NOT_INITIALIZED;
  }

  private FluentFieldAddressable createBuilderFromRecordCopy() {
    Value clonedRecordValue = parseModelCdt.toValue().clone();
    return FluentFieldAddressable.FACTORY.create(clonedRecordValue);
  }

  private LazyParseModel createFromRecordBuilder(FluentFieldAddressable builder) {
    return new LazyParseModel(builder.toValue());
  }

  private void initializeChildNodes() {
    if(areChildrenNotInitialized()) {
      Value childrenValue = parseModelCdt.getChildren().getRuntimeValue();

      // A null children value sets both forms to null, which also counts as decoded.
      if(Value.isNull(childrenValue)) {
        cachedChildrenAsList = null;
        cachedChildrenAsMap = null;
        return;
      }

      Type<?> childrenType = childrenValue.getType();
      // A dictionary becomes the keyword map, a ParseModel list becomes the ordered list, and any
      // other type throws InvalidTypeException.
      if(Type.DICTIONARY.equals(childrenType)) {
        initializeChildrenAsMap((Dictionary) childrenValue.getValue());
      } else if(ParseModelToValueCdtConverter.getParseModelListType().equals(childrenType)) {
        initializeChildrenAsList((Record[]) childrenValue.getValue());
      } else {
        throw new InvalidTypeException(String.format(CHILDREN_TYPE_ERROR_MESSAGE, childrenType));
      }
    }
  }

  private void initializeChildrenAsList(Record[] childList) {
    cachedChildrenAsList = Arrays.asList(childList).stream().map(
        (childRecord) -> new LazyParseModel(ParseModelToValueCdtConverter.getParseModelType().valueOf(childRecord)))
        .collect(Collectors.toList());
    cachedChildrenAsMap = null;
  }

  private void initializeChildrenAsMap(Dictionary children) {
    cachedChildrenAsMap = new ParseModelChildrenMap<LazyParseModel>();
    Value[] childValues = children.getFields();
    String[] childKeywords = children.getFieldKeys();
    // Each field must be non-null and a ParseModel CDT; each is wrapped in its own LazyParseModel
    // under its keyword.
    for(int i = 0; i < childKeywords.length; i++) {
      Assume.that(!Value.isNull(childValues[i]), CHILDREN_FIELD_SHOULD_NEVER_BE_NULL,
          ToStringDeferrer.defer(childValues));
      Value runtimeChild = childValues[i].getRuntimeValue();
      Type<?> childType = runtimeChild.getType();
      Assume.that(ParseModelToValueCdtConverter.getParseModelType().equals(childType),
          EVERY_CHILD_MUST_BE_A_CDT, childType);
      LazyParseModel childPM = new LazyParseModel(((Type) ParseModelToValueCdtConverter.getParseModelType()).valueOf(
          runtimeChild.getValue()));
      cachedChildrenAsMap.put(childKeywords[i], childPM);
    }
    // Setting the list to null moves it off its sentinel and makes childrenAccessibleByKey true.
    cachedChildrenAsList = null;
  }

  /**
   * The element name field holds either a String name or an Integer index, so at most one cache
   * ends up non-null. For example a String "x" gives name "x" and index null, an empty string
   * gives both null, and an Integer 2 gives name null and index 2.
   */
  private void loadElementName() {
    if(!isElementNameLoaded) {
      Object elementName = parseModelCdt.getElementName();
      if(elementName == null) {
        cachedElementName = null;
        cachedElementIndex = null;
      }
      // A null element name also reaches the else branch, where casting null leaves both caches
      // null.
      if(elementName instanceof String) {
        String elementNameString = (String) elementName;
        cachedElementName = Strings.isNullOrEmpty(elementNameString) ? null : elementNameString;
        cachedElementIndex = null;
      } else {
        cachedElementName = null;
        cachedElementIndex = (Integer) elementName;
      }
      isElementNameLoaded = true;
    }
  }
}
