// Stand-in for Brigadier's RequiredArgumentBuilder: a node that takes any one word as a named argument.
package com.mojang.brigadier.builder;

import java.util.Map;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;

    private RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    public static <S> RequiredArgumentBuilder<S> argument(String name) {
        return new RequiredArgumentBuilder<>(name);
    }

    @Override
    protected RequiredArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(String word, Map<String, Object> values) {
        // Takes any word; Brigadier checks the type.
        values.put(name, word);
        return true;
    }
}
