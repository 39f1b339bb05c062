/*
 * Turns one validation outcome into a single-entry dictionary whose key is a Validation key and
 * whose value is a localized message, and merges many outcomes into one dictionary. An outcome
 * comes either from a caught runtime exception or from a Validation plus format arguments. For an
 * exception, its error code is mapped to a Validation and its own localized message is used. For a
 * Validation, the message is looked up in a resource bundle named after this class. The exception
 * branch is checked first.
 */
package com.torneno.exprdesigner;

import com.appian.core.collections.Iterables2;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.RuleMetadataValidator.Validation;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.util.BundleUtils;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides validation information and a way to persist details about exceptions during a save operation
 */
public class RuleMetadataValidation {
    private AppianRuntimeException error;
    private final Locale locale;
    private Validation validation;
    private Object[] args;


    /**
     * Exception-based outcome. validation and args stay null, so asTypedValue must take the error
     * branch.
     */
    public RuleMetadataValidation(AppianRuntimeException error, Locale locale) {
        this.error = error;
        this.locale = locale;
    }

    /**
     * Rule-check outcome. The args fill the placeholders of the bundle message for the
     * validation's key.
     */
    public RuleMetadataValidation(Validation validation, Locale locale, Object... args) {
        this.validation = validation;
        this.locale = locale;
        this.args = args;
    }

    @SuppressWarnings("unchecked")
    public Value<Dictionary> asTypedValue() {
        String[] attrs;
        Value[] values;

        if (error != null) {
            Validation validation;
            ErrorCode code = error.getErrorCode();

            // Privilege, content, expiry, duplicate-id, recursion and version codes all collapse
            // into SAVE_ERROR. Only a duplicate rule name and missing folder rights get their own
            // keys, and any other code falls back to GENERAL.
            if (code == ErrorCode.EXPR_DESIGNER_INSUFFICIENT_PRIVILEGES_RULE) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.KM_INVALID_CONTENT) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.AUTHZ_INSUFFICIENT_PRIVILEGES) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.EXPR_DESIGNER_EXPIRED_CONTENT) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.EXPR_DESIGNER_RULENAME_NOT_UNIQUE) {
                validation = Validation.NON_UNIQUE_RULE_NAME;
            } else if (code == ErrorCode.EXPR_DESIGNER_NON_UNIQUE_RULE_ID) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.MOVE_CONTENT_ACTION_ILLEGAL_RECURSION) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.KM_INVALID_VERSION) {
                validation = Validation.SAVE_ERROR;
            } else if (code == ErrorCode.EXPR_DESIGNER_INSUFFICIENT_PRIVILEGES_FOLDER) {
                validation = Validation.FOLDER_PERMISSION_ERROR;
            } else {
                validation = Validation.GENERAL;
            }
            attrs = new String[] { validation.getKey() };
            // The message shown is the exception's own text in the requested locale, not the
            // bundle text for the mapped key.
            values = new Value[] { Type.STRING.valueOf(error.getLocalizedMessage(locale)) };
        } else {
            attrs = new String[] { validation.getKey() };
            values = new Value[] { Type.STRING.valueOf(getText(validation.getKey(), locale, args)) };
        }

        return Type.DICTIONARY.valueOf(new Dictionary(attrs, values));
    }

    public static Value<Dictionary> asTypedValue(Iterable<RuleMetadataValidation> validations) {
        Iterable<Dictionary> messages = Iterables2.select(validations, new Function<RuleMetadataValidation, Dictionary>() {
            @Override
            public Dictionary apply(RuleMetadataValidation input) {
                return input.asTypedValue().getValue();
            }
        });

        ArrayList<String> attrs = Lists.newArrayList();
        ArrayList<Object> values = Lists.newArrayList();
        for (Dictionary message : messages) {
            // Each message is flattened into parallel key and value lists in iteration order, so a
            // repeated key, such as two saveError outcomes, stays as two separate entries.
            attrs.addAll(Arrays.asList(message.getFieldKeys()));
            values.addAll(Arrays.asList(message.getFieldStorageValues()));
        }

        // With no messages, a null dictionary is returned
        if (attrs.size() > 0) {
            return Type.DICTIONARY.valueOf(new Dictionary(attrs.toArray(new String[0]), (Object) values.toArray(new Object[0])));
        } else {
            return Type.DICTIONARY.valueOf(null);
        }
    }

    private static String getText(String key, Locale locale, Object... params) {
        // Loads the bundle named after this class's fully qualified name for the locale and
        // formats the text for key with params. A missing bundle makes ResourceBundle.getBundle
        // throw MissingResourceException.
        return BundleUtils.getText(ResourceBundle.getBundle(RuleMetadataValidation.class.getName(), locale), key, params);
    }
}
