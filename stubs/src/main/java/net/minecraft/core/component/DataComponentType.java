// Stand-in for Minecraft's DataComponentType (the game can't be had here): a kind of item data, with how it is
// written to and read from NBT (null when it is not saved).
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final Function<T, Tag> writer;
    private final Function<Tag, T> reader;

    public DataComponentType(Function<T, Tag> writer, Function<Tag, T> reader) {
        this.writer = writer;
        this.reader = reader;
    }

    @SuppressWarnings("unchecked")
    public Tag write(Object value) {
        return writer == null ? null : writer.apply((T) value);
    }

    public T read(Tag tag) {
        return reader == null ? null : reader.apply(tag);
    }
}
