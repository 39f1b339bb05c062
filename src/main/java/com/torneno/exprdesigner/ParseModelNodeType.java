/*
 * Lists four node kinds, each paired with a lowercase text name that value and toString return and
 * fromName maps back to the constant.
 */
package com.torneno.exprdesigner;

public enum ParseModelNodeType {

    POSITIONAL ("positional"),
    KEYWORDED ("keyworded"),
    LITERAL ("literal"),
    EXPRESSION ("expression");

	private final String name;

	private ParseModelNodeType(String name){
		this.name = name;
	}

    public final String value() {
        return this.name;
    }

    public static ParseModelNodeType fromName (String name)
    {
        ParseModelNodeType[] nts = ParseModelNodeType.values ();
        for (ParseModelNodeType nt : nts) {
            // Matching ignores case, so "LITERAL" and "Literal" both give LITERAL; a null or
            // unknown name matches nothing and reaches the exception.
            if (nt.name.equalsIgnoreCase (name)) {
                return nt;
            }
        }
        throw new IllegalArgumentException ("Unable to find ParseModelNodeType value matching " + name);
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
