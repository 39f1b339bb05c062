/*
 * Lets a delegate hydrator build the model for a plain variable or a simple dotted selection on a
 * variable, then stamps indexType "DOT" into that model's details. handles admits a node only when
 * it is a plain data variable or a selection on one with uncommented identifier accessors. It
 * rejects local variable declarations, fn, sys and rule references, and constants. build0 then
 * either extends the delegate's details dictionary with the extra entry or sets a cached one-entry
 * dictionary.
 */
package com.torneno.exprdesigner;

import com.appian.core.base.Assume;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.Select;
import com.torneno.core.expr.tree.Variable;

/**
 * Adds the <code>indexType: "DOT"</code> entry to the details of models built by the delegate hydrator for
 * plain variables and for selections on a variable that use only literal identifier accessors
 * (e.g. <code>var.field</code>) without comments between them.
 *
 * @see ParseModelHydrator
 * @see EagerParseModel#getDetails()
 */
public class SelectionNodeModelHydrator extends BaseParseModelHydrator {

    public static final String INDEX_TYPE_KEY = "indexType";

    public static final String DOT_TYPE = "DOT";
    private static final String INDEX_TYPE_KEY_IS_ALREADY_SET = "The " + INDEX_TYPE_KEY + " key is already set in the details dictionary. Cannot have duplicate " + INDEX_TYPE_KEY + " keys in details dictionary.";
    /**
     * Builds the model itself; this class changes only the details afterwards.
     */
    private final ParseModelHydrator delegate;
    /**
     * One-entry dictionary {indexType: "DOT"} created on first need and then set, as the same
     * Value instance, on every model from this instance that came without details.
     */
    private Value<Dictionary> dotIndexType;

    public SelectionNodeModelHydrator(ParseModelHydrator delegate, ExpressionDocumentationReader reader) {
        super(reader);
        this.delegate = delegate;
    }

    @Override
    public boolean handles(TreeModelConversion parent, Tree node) {
        // A local variable declaration is never handled, even when the node is a Variable.
        if (isNodeLocalVariableDeclaration(parent, node)) {
            return false;
        }
        if (node instanceof Variable) {
            //simple variables can be handled via default hydrator
            return !isFunctionReference((Variable) node) && !isConstant((Variable) node);
        }
        // A selection qualifies only if its base is a data variable, every accessor is a Literal
        // whose source token is an Id, and no comment sits inside the accessors.
        if (node instanceof Select) {
            Select selectNode = (Select) node;
            return baseIsVariable(selectNode)
                    && hasOnlyLiteralIdAccessors(selectNode)
                    && !hasCommentsInAccessors(selectNode);
        }
        return false;
    }


    private boolean isConstant(Variable node) {
        return Domain.CONS.equals(node.getId().getDomain());
    }

    /**
     * Determines if a variable is a function reference (rule, system rule or fn)
     * @param variableNode the variable whose id domain is checked
     */
    private boolean isFunctionReference(Variable variableNode) {
        Domain domain = variableNode.getId().getDomain();
        // Any of the fn, sys and rule domains marks a reference to something callable rather than
        // a data variable.
        return Domain.FN.equals(domain)
                || Domain.SYS.equals(domain)
                || Domain.RULE.equals(domain);
    }

    private boolean baseIsVariable(Select selectNode) {
        // A base that is not a Variable, such as another selection or a call, disqualifies the
        // whole node.
        if (!(selectNode.getBase() instanceof Variable)) {
            return false;
        }
        Variable base = (Variable) selectNode.getBase();
        return !isFunctionReference(base) && !isConstant(base);
    }

    private boolean hasOnlyLiteralIdAccessors(Select selectNode) {
        // An empty index list passes this check, since the loop finds nothing to reject.
        for (Tree child : selectNode.getIndices()) {
            if (!(child instanceof Literal)) {
                return false;
            }
            if (!(child.getSource().getToken() instanceof Id)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasCommentsInAccessors(Select selectNode ) {
        ParseModelTokenList tokens = new ParseModelTokenList();
        tokens.setExplodeTokens(true);
        selectNode.appendBodyTokens(tokens, selectNode.getIndices());
        tokens = tokens.subList(0, tokens.lastIndexOfByType(TokenText.TokenTextType.FUNCTIONAL) + 1);
        int commentIndex = tokens.firstIndexOf(TokenTextTypeQuery.queryByAnyTypes(TokenText.TokenTextType.COMMENT));
        return commentIndex != -1;
    }

    @Override
    public EagerParseModel build0(TreeModelConversion parent, Tree node,
                                  ParseModelDetailsVisitor[] onNodeCreation) {
        EagerParseModel model = delegate.build(parent, node, new ParseModelDetailsVisitor[0]);
        Value<?> details = model.getDetails();
        // Non-null details from the delegate are extended; absent or null-valued details are
        // replaced by the cached dictionary.
        if (details != null && !details.isNull()) {
            model.setDetails(updateDetails(details));
        } else {
            model.setDetails(getIndexType());
        }
        return model;
    }

    private Value<Dictionary> updateDetails(Value<?> details) {
        Value<?> dictionaryValue = details.getRuntimeValue();
        // Details that are not a dictionary break an assumption here instead of being overwritten.
        Assume.that(dictionaryValue.getType().isDictionaryType());

        Dictionary dictionary = (Dictionary) dictionaryValue.getValue();
        // A model whose details already carry indexType is an error; the existing value is never
        // replaced.
        if (dictionary.containsKey(INDEX_TYPE_KEY)) {
            throw new IllegalStateException(INDEX_TYPE_KEY_IS_ALREADY_SET);
        }

        // Keys and values are copied into arrays one element longer, so existing entries keep
        // their positions and indexType is appended last, e.g. {name: "x"} becomes {name: "x",
        // indexType: "DOT"}.
        String[] keys = dictionary.getKeys();
        String[] newKeys = new String[keys.length + 1];
        newKeys[newKeys.length - 1] = INDEX_TYPE_KEY;
        System.arraycopy(keys, 0, newKeys, 0, keys.length);

        Value<?>[] fields = dictionary.getFields();
        Value<?>[] newFields = new Value<?>[fields.length + 1];
        newFields[newFields.length - 1] = Type.STRING.valueOf(DOT_TYPE);
        System.arraycopy(fields, 0, newFields, 0, fields.length);

        Dictionary newDictionary = new Dictionary(newKeys, newFields);
        return Type.DICTIONARY.valueOf(newDictionary);
    }

    private Value<Dictionary> getIndexType() {
        // Created on first call; every later call returns the same Value instance.
        if (dotIndexType == null) {
            Value<?>[] dot = new Value<?>[] {Type.STRING.valueOf(DOT_TYPE)};
            String[] indexTypeKey = new String[] {INDEX_TYPE_KEY};
            dotIndexType = Type.DICTIONARY.valueOf(new Dictionary(indexTypeKey, dot));
        }
        return dotIndexType;
    }
}
