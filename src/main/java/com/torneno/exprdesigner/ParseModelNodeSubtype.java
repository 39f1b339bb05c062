package com.torneno.exprdesigner;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Either a named subtype, with typeId -1, or a type subtype that carries a type id. Equality and
 * hashing use both name and typeId.
 */
public final class ParseModelNodeSubtype implements Serializable {
    private static final long serialVersionUID = 4387604318670577062L;

    /**
     * Subtype must be one of:<br>
     * <ul>
     * <li>An Appian Expression Language HostedCallableDomain: rule, function, systemrule</li>
     * <li>Or: A type as defined by {@link Type#getType} can be matched.</li>
     * <li>Or: "value", for a non-Appian Expression Language value that is still valid in a SAIL interface</li>
     * <li>Or: "unlimited" for FieldLayouts or Sections that added all remaining elements (of an array) to this component</li>
     * </ul>
     */
    public static final ParseModelNodeSubtype RULE = new ParseModelNodeSubtype("rule");
    public static final ParseModelNodeSubtype FUNCTION = new ParseModelNodeSubtype("function");
    public static final ParseModelNodeSubtype SYSTEMRULE = new ParseModelNodeSubtype("systemrule");
    public static final ParseModelNodeSubtype VALUE = new ParseModelNodeSubtype("value");
    public static final ParseModelNodeSubtype UNLIMITED = new ParseModelNodeSubtype ("unlimited");

    /**
     * Type subtypes cached by type id, so repeat fromTypeId calls for one id return the same
     * instance.
     */
    private static final Map<Long, ParseModelNodeSubtype> literalSubtypes = new HashMap<Long, ParseModelNodeSubtype> ();

    private static final Map<String, ParseModelNodeSubtype> textSubtypeMap = ImmutableMap.of(
        RULE.getName(),         ParseModelNodeSubtype.RULE,
        FUNCTION.getName(),     ParseModelNodeSubtype.FUNCTION,
        SYSTEMRULE.getName(),   ParseModelNodeSubtype.SYSTEMRULE,
        VALUE.getName(),        ParseModelNodeSubtype.VALUE,
        UNLIMITED.getName(),    ParseModelNodeSubtype.UNLIMITED);

    /**
     * Transient lazy caches. null means not computed yet, so they are rebuilt after
     * deserialization.
     */
    private transient Boolean isList;
    private final String name;
    private final long typeId;
    private transient Type<?> correspondingType;
    private transient Value<?> asValue;

    private ParseModelNodeSubtype(final String name) {
        // -1 marks a named subtype. doesCorrespondToType tests for this value.
        this(name, -1l);
    }

    private ParseModelNodeSubtype(final String name, final long typeId) {
        this.name = name;
        this.typeId = typeId;
    }

    public String getName() {
        return this.name;
    }

    public boolean doesCorrespondToType() {
        return this.typeId != -1;
    }

    public long getCorrespondingTypeId() {
        return this.typeId;
    }

    public boolean isList() {
        if (this.isList == null) {
            // The type lookup runs only for type subtypes. Named subtypes are never lists.
            this.isList = this.typeId != -1l && Type.getType(Long.valueOf(this.typeId)).isListType();
        }
        return this.isList;
    }

    /**
     * Converts the subtype to a non-portable value. If the subtype is for a portable type (doesCorrespondToType =
     * true) then it will be an Integer for the type id. Otherwise, it will be a String.
     */
    public Value<?> toValue() {
        if (this.asValue == null) {
            if (this.doesCorrespondToType()) {
                // The id is narrowed to int. toSubtype reads it back as an Integer.
                this.asValue = Type.INTEGER.valueOf((int)this.typeId);
            } else {
                // Named subtypes become their name string, e.g. "rule", which fromName turns back
                // into the constant.
                this.asValue = Type.STRING.valueOf(this.toString());
            }
        }
        return this.asValue;
    }

    public boolean isVariant() {
        return Type.VARIANT.getTypeId().equals(typeId);
    }

    public Type<?> getCorrespondingType() {
        // Throws IllegalArgumentException for named subtypes.
        Preconditions.checkArgument(this.doesCorrespondToType(), "Precondition failure: subtype.correspondsToType() was false.");
        if (this.correspondingType == null) {
            this.correspondingType = Type.getType(Long.valueOf(this.typeId));
        }
        return this.correspondingType;
    }

    public static synchronized ParseModelNodeSubtype fromTypeId(final long typeId) {
        ParseModelNodeSubtype subtype = literalSubtypes.get(typeId);

        if (subtype == null) {
            // The name is the local part of the type's QName. toString still prints the numeric
            // id.
            String shortName = toShortName (Type.getType(Long.valueOf(typeId)).getQName());
            subtype = new ParseModelNodeSubtype (shortName, typeId);
            literalSubtypes.put (typeId, subtype);
        }

        return subtype;
    }

    /**
     * Converts text into the appropriate subtype. The text must match one of the strings that maps to an instance of
     * this class. This method is the reverse of {@link #toString()}, {@link #getName()} will work equally as well.
     * Attempting to call this method using this.toString() for a type subtype where doesCorrespondToType returns true
     * will result in an exception being thrown.
     * 
     * @param name - The name to translate into an instance of ParseModelNodeSubtype.
     * @return The subtype value which matches the name.
     */
    public static ParseModelNodeSubtype fromName(final String name) {
        // Case-insensitive, and only the five named subtypes match. A type subtype's name or its
        // numeric toString throws.
        for (Map.Entry<String, ParseModelNodeSubtype> entry : textSubtypeMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        throw new IllegalStateException("Unable to find ParseModelNodeSubtype value matching " + name);
    }

    /**
     * Gets the matching ParseModelNodeSubtype for the given CallableDomain.
     *
     * @param callableDomain The callableDomain to get the subtype for.
     *
     * @return The match ParseModelNodeSubtype.
     */
    public static ParseModelNodeSubtype fromCallableDomain(final Domain callableDomain) {
        // sys maps to SYSTEMRULE, rule to RULE, fn to FUNCTION. Any other domain throws.
        if (callableDomain.equals(Domain.SYS)) {
            return SYSTEMRULE;
        } else if (callableDomain.equals(Domain.RULE)) {
            return RULE;
        } else if (callableDomain.equals(Domain.FN)) {
            return FUNCTION;
        } else {
            throw new IllegalArgumentException("The domain " + callableDomain + " was none of fn!, a! or rule!");
        }
    }

    /**
     * Returns true if {@code this} is FUNCTION or RULE or SYSTEMRULE.
     */
    public boolean isCallable() {
        // Identity comparison, so only the three constants count. isRule and the two after it
        // compare names case-insensitively instead.
        return (this == RULE || this == FUNCTION || this == SYSTEMRULE);
    }

    /**
     * Returns true if {@code this} has the same name as RULE.
     */
    public boolean isRule() {
        return name.equalsIgnoreCase(ParseModelNodeSubtype.RULE.getName());
    }

    /**
     * Returns true if {@code this} has the same name as FUNCTION.
     */
    public boolean isFunction() {
        return name.equalsIgnoreCase(ParseModelNodeSubtype.FUNCTION.getName());
    }

    /**
     * Returns true if {@code this} has the same name as SYSTEMRULE.
     */
    public boolean isSystemRule() {
        return name.equalsIgnoreCase(ParseModelNodeSubtype.SYSTEMRULE.getName());
    }

    private static String toShortName(QName qName) {
        return qName.getLocalPart();
    }

    @Override
    public String toString() {
        // A type subtype prints as its id, e.g. typeId 3 gives "3". A named subtype prints its
        // name.
        return this.doesCorrespondToType() ? "" + this.typeId : this.name;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.name, this.typeId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ParseModelNodeSubtype)) {
            return false;
        }
        ParseModelNodeSubtype other = (ParseModelNodeSubtype)obj;
        return Objects.equal(this.name, other.name) && Objects.equal(this.typeId, other.typeId);
    }

    /**
     * Helper class to convert a list of ParseModelNodeSubtypes into a Value and vice versa.
     *
     * The subtypes are stored as a list of Variants, each wrapping either an Integer type id (for subtypes that
     * correspond to a type) or a String name.
     */
    public static class ParseModelNodeSubtypeValueConverter {

        private static final String CONVERSION_ERROR_MESSAGE = "Expected the subtype stored in the Parse Model CDT to be a Variant wrapping a"
                + " Value of either a String or an Integer. Recieved: %s";

        public static Value<?> toValue(List<ParseModelNodeSubtype> subtypes) {
            // Appends each subtype's value in list order. The stream is sequential, so the
            // combiner is never used. An empty list gives an empty variant list.
            return subtypes.stream()
                .reduce(
                    FluentValueList.create(),
                    (list, subtype) -> list.add(subtype.toValue()),
                    (list, ignore) -> list)
                .toValue(AppianTypeLong.VARIANT.longValue());
        }

        public static List<ParseModelNodeSubtype> toSubtypeList(List<Object> subtypes) {
            ParseModelNodeSubtype[] subtypeArray = subtypes.stream()
                .map(subtype -> toSubtype(subtype))
                .toArray(ParseModelNodeSubtype[]::new);

            // guaranteed that this is an ArrayList
            return Lists.newArrayList(subtypeArray);
        }

        private static ParseModelNodeSubtype toSubtype(Object subtype) {
            // Variants are unwrapped first. Strings go to fromName and Integers to fromTypeId. Any
            // other type throws, and a null element fails with NullPointerException while the
            // message is built.
            if (subtype instanceof Variant) {
                subtype = ((Variant) subtype).getValue();
            }
            if (subtype instanceof String) {
                return fromName((String)subtype);
            }
            if (subtype instanceof Integer) {
                return fromTypeId(((Integer)subtype));
            }
            throw new IllegalArgumentException(String.format(CONVERSION_ERROR_MESSAGE, subtype.getClass()));
        }
    }
}
