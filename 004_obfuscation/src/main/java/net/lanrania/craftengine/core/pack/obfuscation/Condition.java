/*
 * Defines the single evaluate contract that conditions implement against a parse context, result
 * sink and parse state, plus static factories that build the concrete condition types. Each
 * factory returns a new instance per call. The store and storeIf shorthands route through storeAt
 * and storeIfAt with slot 0, so only the slot-taking versions construct objects.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

interface Condition {
    boolean evaluate(ParseContext context, ResultSink sink, ParseState state);

    static Condition storeValue(Key2 key, Object value) {
        return new ValueCondition(key, value);
    }

    @SafeVarargs
    static Condition allOf(Condition... conditions) {
        return new AllCondition(conditions);
    }

    @SafeVarargs
    static Condition anyOf(Condition... conditions) {
        return new AnyCondition(conditions);
    }

    static Condition negate(Condition condition) {
        return new DelegatingCondition(condition);
    }

    /**
     * Shorthand for storeAt with slot 0.
     */
    static Condition store(Request request, Key2 key) {
        return storeAt(request, key, 0);
    }

    static Condition storeAt(Request request, Key2 key, int slot) {
        return new StoreAtCondition(request, key, slot);
    }

    /**
     * Shorthand for storeIfAt with slot 0.
     */
    static Condition storeIf(Request request, Key2 key, Condition condition) {
        return storeIfAt(request, key, condition, 0);
    }

    static Condition storeIfAt(Request request, Key2 key, Condition condition, int slot) {
        // The trailing true is fixed here, so every storeIf condition is built with it set.
        return new StoreIfCondition(request, key, condition, slot, true);
    }

    static Condition asOptional(Condition condition) {
        return new OptionalCondition(condition, true);
    }

    static Condition alwaysMatch() {
        return new AlwaysMatch();
    }

    static Condition neverMatch() {
        return new FalseCondition();
    }

    static Condition constant(Object value) {
        return new ConstantCondition(value);
    }
}
