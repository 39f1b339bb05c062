/*
 * Checks a rule's metadata before save and reports every failure found. validate runs the
 * input-name, expression-syntax, rule-name, name-clash and edit-rights checks in a fixed order. It
 * collects one RuleMetadataValidation per failing check, each carrying the rule name or the
 * offending input names as message arguments. Each helper re-reads the input names from the
 * metadata. The name-clash and edit-rights checks depend on whether RuleInformation reports the
 * rule as new.
 */
package com.torneno.exprdesigner;

import com.appian.core.collections.Iterables2;
import com.torneno.core.expr.ParseFactory;
import com.torneno.rules.util.RuleValidation;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class RuleMetadataValidator {
    /**
     * Each key doubles as a resource bundle key and as the field key in the result dictionaries
     * built by RuleMetadataValidation.
     */
    public enum Validation {
        SUCCESS("success"),
        NON_UNIQUE_NAMES("nonUniqueInputName"),
        BAD_INPUT_NAME("invalidInputName"),
        INVALID_SYNTAX("invalidSyntax"),
        BAD_RULE_NAME("invalidRuleName"),
        NON_UNIQUE_RULE_NAME("nonUniqueRuleName"),
        ACCESS_ERROR("accessError"),
        SAVE_ERROR("saveError"),
        FOLDER_PERMISSION_ERROR("folderPermissionError"),
        GENERAL("generalError");

        private final String key;

        Validation(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Input names are either wrapped in single quotes or contain no single quotes.
     */
    private static final Pattern INPUT_NAME_REGX = Pattern.compile("^'(('.*')+[^']*|[^']+)'|[^']+$", Pattern.CASE_INSENSITIVE);

    private final RuleMetadata metadata;

    public RuleMetadataValidator(RuleMetadata ruleMeta) {
        this.metadata = Preconditions.checkNotNull(ruleMeta, "Parameter ruleMeta should not be null.");
    }

    /**
     * The checks are independent, so several errors can come back together, and an empty list
     * means all passed. Duplicate and invalid input names are joined with spaces; for example,
     * inputs a, b, a give the argument "a".
     */
    public Iterable<RuleMetadataValidation> validate(Locale locale, ContentService contentService) {
        Preconditions.checkNotNull(locale, "Parameter locale should not be null.");

        List<RuleMetadataValidation> errors = Lists.newArrayList();

        if (!areInputNamesUnique()) {
            errors.add(new RuleMetadataValidation(Validation.NON_UNIQUE_NAMES, locale, Joiner.on(" ").join(getDuplicateInputNames())));
        }

        if (areInputNamesInvalid()) {
            errors.add(new RuleMetadataValidation(Validation.BAD_INPUT_NAME, locale, Joiner.on(" ").join(getInvalidInputNames())));
        }

        RuleMetadata.RuleInformation ruleInfo = metadata.getRuleInformation();
        // Syntax is only checked when an expression is present, so a rule without one skips
        // parsing.
        if (ruleInfo.getExpression() != null && validateExpression() == Validation.INVALID_SYNTAX) {
            errors.add(new RuleMetadataValidation(Validation.INVALID_SYNTAX, locale, ruleInfo.getName()));
        }
        if (!RuleValidation.isValidName(ruleInfo.getName(), true)) {
            errors.add(new RuleMetadataValidation(Validation.BAD_RULE_NAME, locale, ruleInfo.getName()));
        }
        if (isDuplicateRuleName()) {
            errors.add(new RuleMetadataValidation(Validation.NON_UNIQUE_RULE_NAME, locale, ruleInfo.getName()));
        }
        if (isRuleNotAccessable(contentService)) {
            errors.add(new RuleMetadataValidation(Validation.ACCESS_ERROR, locale, ruleInfo.getName()));
        }
        return errors;
    }

    @VisibleForTesting
    boolean isDuplicateRuleName() {
        return metadata.getRuleInformation().isNewRule() && RuleValidation.isExistingFunctionName(metadata.getRuleInformation().getName());
    }

    @VisibleForTesting
    boolean isRuleNotAccessable(ContentService contentService) {
        if (!metadata.getRuleInformation().isNewRule()) {
            try {
                if (contentService.canEdit(metadata.getRuleInformation().getRuleId())) {
                    return false;
                }
                return true;
            } catch (InvalidContentException e) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    Validation validateInputs() {
        if (!areInputNamesUnique()) {
            return Validation.NON_UNIQUE_NAMES;
        }

        if (areInputNamesInvalid()) {
            return Validation.BAD_INPUT_NAME;
        }

        return Validation.SUCCESS;
    }

    @VisibleForTesting
    Validation validateExpression() {
        try {
            ParseFactory.create(metadata.getRuleInformation().getExpression());
        } catch (Exception e) {
            return Validation.INVALID_SYNTAX;
        }

        return Validation.SUCCESS;
    }

    @VisibleForTesting
    boolean areInputNamesUnique() {
        return getUniqueInputNames().size() == Iterables.size(metadata.getRuleInputs());
    }

    /**
     * The insertion-ordered set reports each repeated name once, in the order of its first repeat:
     * a, b, a, a, b yields a then b.
     */
    private Iterable<String> getDuplicateInputNames() {
        Iterable<String> ruleInputNames = getRuleInputNames();
        final HashSet<String> uniqueInputNames = Sets.newHashSet();
        final Set<String> duplicateInputNames = Sets.newLinkedHashSet();
        for (String name : ruleInputNames) {
            if (!uniqueInputNames.add(name)) {
                duplicateInputNames.add(name);
            }
        }
        return duplicateInputNames;
    }

    private HashSet<String> getUniqueInputNames() {
        return Sets.newHashSet(getRuleInputNames());
    }

    private Iterable<String> getRuleInputNames() {
        return Iterables2.select(metadata.getRuleInputs(), new Function<RuleMetadata.RuleInputMetadata, String>() {
            public String apply(RuleMetadata.RuleInputMetadata input) {
                return input.getName();
            }
        });
    }

    private Iterable<String> getInvalidInputNames() {
        return Iterables.filter(getRuleInputNames(), new Predicate<String>() {
            public boolean apply(String input) {
                return isNameInvalid(input);
            }
        });
    }

    /**
     * Guava's filter is lazy, so asking hasNext stops at the first invalid name.
     */
    private boolean areInputNamesInvalid() {
        return getInvalidInputNames().iterator().hasNext();
    }

    private static boolean isNameInvalid(String name) {
        // Null or empty names fail. Otherwise a name is valid if it has no single quote at all,
        // like abc, or if it starts and ends with one, like 'my input'; a name such as it's fails.
        return Strings.isNullOrEmpty(name) || !INPUT_NAME_REGX.matcher(name).matches();
    }
}
