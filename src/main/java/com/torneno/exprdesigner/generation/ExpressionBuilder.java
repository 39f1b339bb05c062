/*
 * Defines the contract for writing a parse model node back as text, and the mutable options that
 * steer it. Options are built by chaining setters from set(), and builders may clear flags as they
 * go, which is why each child gets a copy. The options track two indents: an added indent written
 * after newlines, and a reduced indent whose length is trimmed from existing tokens. Flags also
 * control isolating the top expression, marking the root's first line, and instrumentation with an
 * optional passthrough mode.
 */
package com.torneno.exprdesigner.generation;

import com.appian.core.base.Postconditions;
import com.torneno.exprdesigner.ParseModel;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Traverses an AST and builds the corresponding expression from the node.
 */
public interface ExpressionBuilder {

    /**
     * Appends an Appian intepretable expression for the given EagerParseModel.
     * @param node, cannot be null
     * @param options, cannot be null
     */
    public void appendModel(StringBuilder sb, ParseModel node, ExpressionBuilder.Options options);

    /**
     * Used to specify additional behaviors for building an expression. The behaviors can be
     * chained together through calls to the {@link Options} methods. For example: Options.set().indentBy("  ").
     * A new {@link Options} object is constructed for any child of the given node.
     */
    class Options {
        /**
         * An empty string means no reduction. The setters reject null, so emptiness is the only
         * way to turn it off.
         */
        private String reduceIndentation = "";
        private String increaseIndentation = "";
        private boolean isolateExpression = false;
        /**
         * Defaults to false, and it is the value isRootNode reports.
         */
        private boolean isFirstLine;
        private boolean instrumentExpression = false;
        private boolean instrumentPassthrough = false;

        /**
         * Instances come only from set() or copy().
         */
        private Options() {
        }

        public static Options set() {
            return new Options();
        }

        public Options isolateExpression() {
            isolateExpression = true;
            return this;
        }

        public Options doNotIsolateExpression() {
            isolateExpression = false;
            return this;
        }

        /**
         * Passing "" turns reduction off, since reducesIndent tests for emptiness.
         */
        public Options reduceIndentBy(String indentation) {
            Preconditions.checkNotNull(indentation, "Parameter indentation should not be null.");
            reduceIndentation = indentation;
            return this;
        }

        /**
         * Passing "" turns added indentation off, since addsIndent tests for emptiness.
         */
        public Options indentBy(String indentation) {
            Preconditions.checkNotNull(indentation, "Parameter indentation should not be null.");
            increaseIndentation = indentation;
            return this;
        }

        public String getReducedIndent() {
            return reduceIndentation;
        }

        public String getAddedIndent() {
            return increaseIndentation;
        }

        public boolean shouldIsolateExpression() {
            return isolateExpression;
        }

        public boolean addsIndent() {
            return !Strings.isNullOrEmpty(increaseIndentation);
        }

        public boolean reducesIndent() {
            return !Strings.isNullOrEmpty(reduceIndentation);
        }

        /**
         * Use when expression represents the root node
         */
        public Options markAsRootNode() {
            isFirstLine = true;
            return this;
        }

        public Options unmarkAsRootNode() {
            isFirstLine = false;
            return this;
        }

        /**
         * @return {@code true} if Options marked as root node via
         *         {@link #markAsRootNode}, else false.
         */
        public boolean isRootNode() {
            return isFirstLine;
        }

        public Options instrumentExpression() {
            instrumentExpression = true;
            return this;
        }

        /**
         * appendModel reads this only when instrumentation is also on, so it has no effect by
         * itself.
         */
        public Options instrumentPassthrough() {
            instrumentPassthrough = true;
            return this;
        }

        public Options doNotInstrumentExpression() {
            instrumentExpression = false;
            return this;
        }

        public Options doNotInstrumentPassthrough() {
            instrumentPassthrough = false;
            return this;
        }

        public boolean shouldInstrumentExpression() {
            return instrumentExpression;
        }

        public boolean shouldInstrumentPassthrough() {
            return instrumentPassthrough;
        }

        /**
         * Copies all six fields, so the copy equals the original. The postcondition checks that
         * equals and copy cover the same fields; a field added to one but not the other fails it.
         */
        public Options copy() {
            Options copy = new Options();

            copy.increaseIndentation = increaseIndentation;
            copy.instrumentExpression = instrumentExpression;
            copy.instrumentPassthrough = instrumentPassthrough;
            copy.isFirstLine = isFirstLine;
            copy.isolateExpression = isolateExpression;
            copy.reduceIndentation = reduceIndentation;

            Postconditions.ensure(copy.equals(this));
            return copy;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Options)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            Options optionsObj = (Options) obj;
            return Objects.equal(optionsObj.increaseIndentation, this.increaseIndentation) &&
                    Objects.equal(optionsObj.instrumentExpression, this.instrumentExpression) &&
                    Objects.equal(optionsObj.instrumentPassthrough, this.instrumentPassthrough) &&
                    Objects.equal(optionsObj.isFirstLine, this.isFirstLine) &&
                    Objects.equal(optionsObj.isolateExpression, this.isolateExpression) &&
                    Objects.equal(optionsObj.reduceIndentation, this.reduceIndentation);
        }

        @Override
        public final int hashCode() {
            // Hashes exactly the fields equals compares, so equal options hash alike.
            return new HashCodeBuilder().
            append(increaseIndentation).
            append(instrumentExpression).
            append(instrumentPassthrough).
            append(isFirstLine).
            append(isolateExpression).
            append(reduceIndentation).
            toHashCode();
        }
    }
}
