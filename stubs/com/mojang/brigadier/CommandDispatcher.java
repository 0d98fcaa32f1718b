// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    // An unknown or incomplete command throws IllegalArgumentException.
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        // Each word must be taken by a child of the node the previous word reached.
        for (String word : input.trim().split(" +")) {
            // First matching child wins; Brigadier prefers a literal child that matches the word.
            node = nodes.stream().filter(n -> n.parse(word, arguments)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown or incomplete command"));
            nodes = node.getArguments();
        }
        if (node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
