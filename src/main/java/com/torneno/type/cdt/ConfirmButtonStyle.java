package com.torneno.type.cdt;

/**
 * The enum type (a text type) of the style of the confirm button of a button's confirmation dialog.
 * Only the class is used: its simple name is the local part of the type's qualified name and the
 * prefix of its friendly-name bundle keys.
 */
public enum ConfirmButtonStyle {
}
