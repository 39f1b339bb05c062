/*
 * Reads rule and rule-input fields out of a typed dictionary by fixed string keys. RuleMetadata
 * holds the whole dictionary: getRuleInformation wraps that same dictionary for top-level fields,
 * and getRuleInputs wraps each element of its inputs array as a RuleInputMetadata. Integer fields
 * are widened to Long on the way out. Flags are stored as integers and compared against the
 * platform's true value. asTypedValue then turns a sequence of inputs into name and type pairs in
 * iteration order.
 */
package com.torneno.exprdesigner;

import com.appian.core.collections.Iterables2;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Wraps a set of dictionary values containing the Rule metadata.
 */
public class RuleMetadata {
    /**
     * Dictionary keys. RULE_NAME and INPUT_NAME share the value "name" because the first is read
     * from the top-level dictionary and the second from each input dictionary.
     */
    public static final String RULE_NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String EXPRESSION = "expression";
    public static final String READ_ONLY = "readOnly";
    public static final String FOLDER_ID = "folderId";
    public static final String RULE_ID = "ruleId";
    public static final String RULE_UUID = "ruleUuid";
    public static final String VERSION = "version";
    public static final String INPUTS = "inputs";
    public static final String INPUT_TYPE = "typeId";
    public static final String INPUT_NAME = "name";
    public static final String IS_PERSISTED = "isPersisted";
    public static final String IS_OFFLINE_ENABLED = "isOfflineEnabled";

    private final Dictionary ruleMetadata;

    /**
     * @param typedRuleMetadata Dictionary containing rule metadata
     */
    public RuleMetadata(Dictionary typedRuleMetadata) {
        this.ruleMetadata = Preconditions.checkNotNull(typedRuleMetadata, "Parameter typedRuleMetadata should not be null.");
    }
    
    public RuleInformation getRuleInformation() {
        return new RuleInformation(ruleMetadata);
    }
    
    /**
     * Builds a fresh list on each call, wrapping every dictionary in the inputs array in array
     * order. The inputs entry is read with no null check, so the dictionary is expected to carry
     * it.
     */
    public Iterable<RuleInputMetadata> getRuleInputs() {
        List<RuleInputMetadata> ruleInputs = Lists.newArrayList();

        Value<Dictionary[]> inputs = ruleMetadata.getValue(INPUTS);
        for (Dictionary input : inputs.getValue()) {
            ruleInputs.add(new RuleInputMetadata(input));
        }
        return ruleInputs;
    }
    
    public static class RuleInputMetadata {

        private final Dictionary metadata;

        public RuleInputMetadata(Dictionary ruleInputMetadata) {
            this.metadata = Preconditions.checkNotNull(ruleInputMetadata, "Parameter ruleInputMetadata should not be null.");
        }

        public String getName() {
            Value<String> value = metadata.getValue(INPUT_NAME);
            return value.getValue();
        }

        public Long getType() {
            // The type id is stored as an Integer and widened to Long for callers such as
            // asNameTypedValue.
            Value<Integer> value = metadata.getValue(INPUT_TYPE);
            return value.getValue().longValue();
        }

        private NamedTypedValue asNameTypedValue() {
            return new NamedTypedValue(getName(), getType());
        }

        /**
         * Maps each input to a NamedTypedValue of its name and type id and copies the results into
         * an array in iteration order. An empty iterable gives an empty array.
         */
        public static NamedTypedValue[] asTypedValue(Iterable<RuleInputMetadata> inputs) {
            return Iterables.toArray(Iterables2.select(inputs, new Function<RuleInputMetadata, NamedTypedValue>() {
                public NamedTypedValue apply(RuleInputMetadata input) {
                    return input.asNameTypedValue();
                }
            }), NamedTypedValue.class);
        }
    }
    
    public static class RuleInformation {
        public static final Long NEW_RULE_ID = new Long(-1L);
        private final Dictionary ruleInfo;
        
        public RuleInformation(Dictionary ruleInfo) {
            this.ruleInfo = ruleInfo;
        }
        
        public String getName() {
            return getUnderlyingValue(ruleInfo.getValue(RULE_NAME));
        }
        
        public String getDescription() {
            return getUnderlyingValue(ruleInfo.getValue(DESCRIPTION));
        }
        
        public String getExpression() {
            return getUnderlyingValue(ruleInfo.getValue(EXPRESSION));
        }
        
        public Long getFolderId() {
            // A missing folder id yields null rather than a widened number; getRuleId follows the
            // same pattern.
            Integer value = getUnderlyingValue(ruleInfo.getValue(FOLDER_ID));
            return value != null ? value.longValue() : null;
        }
        
        public Boolean isOfflineEnabled() {
            Value offlineEnabledValue = ruleInfo.getValue(IS_OFFLINE_ENABLED);
            // A missing flag counts as not offline-enabled. A stored integer other than the true
            // value, for example 0, also gives false.
            if (offlineEnabledValue == null) {
                return false;
            }
            Integer value = getUnderlyingValue(offlineEnabledValue);
            return value == null ? false : value == Type.BOOLEAN_TRUE.intValue();
        }
        
        public Long getRuleId() {
            Integer value = getUnderlyingValue(ruleInfo.getValue(RULE_ID));
            return value != null ? value.longValue() : null;
        }
        
        public String getRuleUuid() {
            return getUnderlyingValue(ruleInfo.getValue(RULE_UUID));
        }
        
        public Integer getVersion() {
            return getUnderlyingValue(ruleInfo.getValue(VERSION));
        }
        
        public boolean isReadOnly() {
            Integer value = getUnderlyingValue(ruleInfo.getValue(READ_ONLY));
            return value != null && value == Type.BOOLEAN_TRUE.intValue();
        }
        
        /**
         * The rule counts as new unless isPersisted holds exactly the true value, so a missing
         * flag and 0 both mean new. The validator uses this to decide whether to check for name
         * clashes or for edit rights.
         */
        public boolean isNewRule() {
            Integer value = getUnderlyingValue(ruleInfo.getValue(IS_PERSISTED));
            return value == null || value != Type.BOOLEAN_TRUE.intValue();
        }

        @SuppressWarnings("unchecked")
        private static <T> T getUnderlyingValue(Value value) {
            if (value == null) {
                return null;
            }
            if (value.getType() == Type.VARIANT) {
                Variant variant = (Variant) value;
                Object underlyingValue = variant.getValue();
                if (Value.class.isInstance(underlyingValue)) {
                    return getUnderlyingValue((Value) underlyingValue);
                } else {
                    return (T) underlyingValue;
                }
            } 
            return (T) value.getValue();
        }
    }
}
