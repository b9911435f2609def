// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs a command line against it. A node
// whose requirement the source fails is as good as absent.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder it was given; Brigadier returns the built literal node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.trim();
        // Splits on whitespace, so each argument is one word; Brigadier reads arguments from a
        // StringReader, where quoted strings may hold spaces.
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException argumentError = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
                if (child instanceof RequiredArgumentBuilder<?, ?> argument && next == null) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        argumentError = e;
                    }
                }
            }
            if (next == null) {
                throw argumentError != null ? argumentError : new CommandSyntaxException("Unknown or incomplete command, see below for error: " + trimmed);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + trimmed);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
