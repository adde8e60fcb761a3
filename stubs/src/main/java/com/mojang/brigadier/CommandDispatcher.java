// Stand-in for Brigadier's CommandDispatcher (Brigadier can't be had here): follows literal and argument nodes through the
// input (a literal that matches the next word wins over arguments), checks requires, parses arguments and runs executes.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder, unlike Brigadier, which returns the built LiteralCommandNode. A second
     * registration of the same literal here also replaces the whole earlier tree, whereas
     * Brigadier merges the new command and children into the node already there.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.removeIf(r -> r instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(command.getLiteral()));
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        ArgumentBuilder<S, ?> node = walk(roots, reader, source, args, false);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Completions for the last word of the input (the words before it must parse). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Takes the raw text, unlike Brigadier, which takes the ParseResults from parse.
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> args = new LinkedHashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        if (start > 0) {
            try {
                children = walk(roots, new StringReader(input.substring(0, start - 1)), source, args, false).getArguments();
            } catch (CommandSyntaxException e) {
                return CompletableFuture.completedFuture(new Suggestions(List.of()));
            }
        }
        List<Suggestion> out = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                // The prefix test is case-sensitive here, while Brigadier's literal node compares
                // both sides in lower case, so a word typed with capitals still matches there.
                if (literal.getLiteral().startsWith(builder.getRemaining())) {
                    builder.suggest(literal.getLiteral());
                }
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                    out.addAll(provider
                            .getSuggestions(new CommandContext<>(source, input, args), builder).join().getList());
                } catch (CommandSyntaxException e) {
                    // no completions from a provider that fails
                }
                continue;
            }
            out.addAll(builder.build().getList());
        }
        return CompletableFuture.completedFuture(new Suggestions(out));
    }

    private ArgumentBuilder<S, ?> walk(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
            Map<String, Object> args, boolean nested) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        List<ArgumentBuilder<S, ?>> relevant = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                relevant = List.of(child);
                break;
            }
            if (child instanceof RequiredArgumentBuilder) {
                relevant.add(child);
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : relevant) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> tried = new LinkedHashMap<>(args);
            try {
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    tried.put(argument.getName(), argument.getType().parse(reader));
                } else {
                    reader.setCursor(start + word.length());
                }
                ArgumentBuilder<S, ?> end = child;
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                    }
                    reader.skip();
                    end = walk(child.getArguments(), reader, source, tried, true);
                }
                args.clear();
                args.putAll(tried);
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        reader.setCursor(start);
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(nested ? "Incorrect argument for command: " + reader.getRemaining()
                : "Unknown or incomplete command: " + reader.getString());
    }
}
