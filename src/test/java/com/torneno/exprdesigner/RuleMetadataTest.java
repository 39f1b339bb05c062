/*
 * Tests how RuleMetadata reads a rule dictionary into RuleInformation and input metadata, and how
 * validation reports problems as localized messages keyed by problem kind. messages validates in
 * US English, and a null result means no problems. Edit access follows the content service: rule 7
 * registered with true passes, while false or no registration gives accessError. A rule with
 * isPersisted 0 is checked against function names with no content service. Save errors map their
 * code to a key, and unlisted codes map to generalError.
 */
package com.torneno.exprdesigner;

import static org.junit.jupiter.api.Assertions.*;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.RuleMetadata.RuleInformation;
import com.torneno.exprdesigner.RuleMetadata.RuleInputMetadata;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.NamedTypedValue;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class RuleMetadataTest {
  private static Dictionary dictionary(String[] keys, Value<?>... values) {
    return new Dictionary(keys, values);
  }

  /**
   * typeId holds the string type's id as an integer, so every input built here is a string input.
   */
  private static Dictionary input(String name) {
    return dictionary(new String[] {"name", "typeId"}, Type.STRING.valueOf(name),
        Type.INTEGER.valueOf(Type.STRING.getTypeId().intValue()));
  }

  /** Metadata of a rule with the given name, expression, persisted flag and input names. */
  private static RuleMetadata metadata(String name, String expression, int persisted, String... inputNames) {
    Dictionary[] inputs = new Dictionary[inputNames.length];
    for (int i = 0; i < inputs.length; i++) {
      inputs[i] = input(inputNames[i]);
    }
    // The rule id is always 7, to match the id registered with the content service in the
    // validation test.
    return new RuleMetadata(dictionary(new String[] {"name", "expression", "ruleId", "isPersisted", "inputs"},
        Type.STRING.valueOf(name), Type.STRING.valueOf(expression), Type.INTEGER.valueOf(7),
        Type.INTEGER.valueOf(persisted), Type.DICTIONARY.listOf().valueOf(inputs)));
  }

  private static Object messages(RuleMetadata metadata, ContentService contentService) {
    return RuleMetadataValidation.asTypedValue(new RuleMetadataValidator(metadata).validate(Locale.US, contentService))
        .getValue();
  }

  @Test
  void readsRuleInformationAndInputs() {
    // The name is wrapped in a Variant yet still reads as text. With no ruleId key, getRuleId is
    // null, and isPersisted 1 makes it not a new rule.
    RuleMetadata metadata = new RuleMetadata(dictionary(
        new String[] {"name", "description", "folderId", "version", "isPersisted", "isOfflineEnabled", "inputs"},
        new Variant(Type.STRING.valueOf("total")), Type.STRING.valueOf("Adds up"), Type.INTEGER.valueOf(12),
        Type.INTEGER.valueOf(3), Type.INTEGER.valueOf(1), Type.BOOLEAN.valueOf(Type.BOOLEAN_TRUE),
        Type.DICTIONARY.listOf().valueOf(new Dictionary[] {input("a")})));
    RuleInformation info = metadata.getRuleInformation();
    assertEquals("total", info.getName());
    assertEquals("Adds up", info.getDescription());
    assertEquals(Long.valueOf(12), info.getFolderId());
    assertNull(info.getRuleId());
    assertEquals(Integer.valueOf(3), info.getVersion());
    assertFalse(info.isNewRule());
    assertTrue(info.isOfflineEnabled());
    assertFalse(info.isReadOnly());
    // Each input becomes a NamedTypedValue of its name and type id.
    assertArrayEquals(new NamedTypedValue[] {new NamedTypedValue("a", Type.STRING.getTypeId())},
        RuleInputMetadata.asTypedValue(metadata.getRuleInputs()));
  }

  @Test
  void validationReportsEachProblemAsALocalizedMessage() {
    ContentService contentService = new ContentService();
    contentService.registerRule(7L, true);
    // Both of these pass: a valid rule with two inputs, and one with a null expression and no
    // inputs.
    assertNull(messages(metadata("total", "a + 1", 1, "a", "b"), contentService));
    assertNull(messages(metadata("total", null, 1), contentService));

    // A new rule is checked against the function names and never asks the content service.
    assertEquals("{nonUniqueInputName=Input names must be unique: a, invalidInputName=These input names are not valid: "
        + "x'y, invalidSyntax=The expression of the rule sum has a syntax error., nonUniqueRuleName=The name sum is "
        + "already used by a function.}", messages(metadata("sum", "1 +", 0, "a", "b", "a", "x'y"), null).toString());

    contentService.registerRule(7L, false);
    // After rule 7 is re-registered with false, the invalid name 2total and the lost edit access
    // are both reported, under separate keys.
    assertEquals("{invalidRuleName=The rule name 2total is not valid., accessError=You do not have the privileges to "
        + "edit the rule 2total.}", messages(metadata("2total", "1", 1), contentService).toString());
    // An empty content service knows no rule 7, so even a valid rule gets only the access error.
    assertEquals("{accessError=You do not have the privileges to edit the rule total.}",
        messages(metadata("total", "1", 1), new ContentService()).toString());

    // Save errors are reported under the key of their error code, unlisted codes as general errors.
    assertEquals("{nonUniqueRuleName=A rule named total already exists., generalError=An unexpected error occurred in "
        + "the design view.}", RuleMetadataValidation.asTypedValue(Arrays.asList(
            new RuleMetadataValidation(new AppianRuntimeException(ErrorCode.EXPR_DESIGNER_RULENAME_NOT_UNIQUE, "total"),
                Locale.US),
            new RuleMetadataValidation(new AppianRuntimeException(ErrorCode.ID_DESIGN_VIEW_UNEXPECTED_ERROR), Locale.US)))
        .getValue().toString());
  }
}
