/*
 * Enumerates the edit operations a parse model update can request, each carrying a text name equal
 * to its constant name, which toString and getName return.
 */
package com.torneno.exprdesigner;

public enum UpdateParseModelOperation {
    ADD_ABOVE("ADD_ABOVE"),
    ADD_BELOW("ADD_BELOW"),
    MOVE_UP("MOVE_UP"),
    MOVE_DOWN("MOVE_DOWN"),
    CUT_PASTE_ABOVE("CUT_PASTE_ABOVE"),
    CUT_PASTE_BELOW("CUT_PASTE_BELOW"),
    UPDATE("UPDATE"),
    REPLACE("REPLACE"),
    DELETE("DELETE");

    private final String name;


    UpdateParseModelOperation(String opName) {
        name = opName;
    }

    public String getName() {
        return name;
    }

    /**
     * Checks every constant in declaration order and returns the first whose name matches ignoring
     * case, so "move_up" gives MOVE_UP; null or unknown text throws IllegalArgumentException.
     */
    public static UpdateParseModelOperation fromName(String name) {
        UpdateParseModelOperation[] actions = UpdateParseModelOperation.values();
        for (UpdateParseModelOperation action : actions) {
            if (action.name.equalsIgnoreCase(name)) {
                return action;
            }
        }
        throw new IllegalArgumentException("Unable to find UpdateParseModelAction value matching " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
