// Stand-in for NeoForge's ModConfigSpec (NeoForge can't be had here): values read from and written to a TOML file with night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Builder collects boolean, int and double values under dotted paths, each taking the comment set
 * just before it, and build binds them to one spec. load parses the TOML file and lets each value
 * read its own path: a number is converted, a missing, mistyped or out-of-range entry gives the
 * default, and an unreadable file counts as absent. save then rewrites the whole file. Here a
 * caller drives loading with a path, where NeoForge loads registered configs itself.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    /** Reads the file (values missing or out of range take their default) and writes it back complete. */
    public void load(Path file) {
        this.file = file;
        CommentedConfig config = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                config = null;
            }
        }
        for (ConfigValue<?> value : values) {
            value.read(config == null ? null : config.get(value.path));
        }
        save();
    }

    /** Writes every value with its comment to the file last loaded. */
    public void save() {
        if (file == null) {
            return;
        }
        Config.setInsertionOrderPreserved(true);
        CommentedConfig config = TomlFormat.newConfig();
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.get());
            if (value.comment != null) {
                config.setComment(value.path, " " + value.comment.replace("\n", "\n "));
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(config, writer);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> prefix = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            prefix.addAll(List.of(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                prefix.remove(prefix.size() - 1);
            }
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(prefix);
            path.addAll(List.of(name.split("\\.")));
            return path;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, comment(), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, comment(), min, max));
        }

        private String comment() {
            String c = comment;
            comment = null;
            return c;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        final List<String> path;
        final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private T value;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
            this.value = defaultValue;
        }

        /** Before the file is loaded the default is given. */
        @Override
        public T get() {
            // NeoForge throws when a value is read before its config is loaded; this stub just
            // hands back the field instead.
            return value;
        }

        Object convert(Object raw) {
            return raw;
        }

        @SuppressWarnings("unchecked")
        void read(Object raw) {
            Object converted = raw == null ? null : convert(raw);
            value = converted != null && valid.test(converted) ? (T) converted : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    && Math.abs(n.doubleValue()) <= Integer.MAX_VALUE ? (Object) n.intValue() : raw;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n ? (Object) n.doubleValue() : raw;
        }
    }
}
