// Stand-in for Minecraft's CompoundTag (the game can't be had here): an NBT map of named tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    /**
     * Keeps keys in insertion order, so getAllKeys, write and toString follow the order of the
     * puts; the game's CompoundTag keeps its tags in a HashMap, whose order is not defined.
     */
    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf((byte) (v ? 1 : 0))); }
    public void putByteArray(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void putLongArray(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }
    public int getInt(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsLong(); }
    public float getFloat(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsFloat(); }
    public double getDouble(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsDouble(); }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? a.getAsArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? a.getAsArray() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> out = new LinkedHashMap<>();
        tags.forEach((k, v) -> out.put(k, v.copy()));
        return new CompoundTag(out);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are written as they stand and never quoted, while the game's SNBT quotes any key
        // that has characters outside its plain set.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }

    /** Codec of a compound over any DynamicOps (numbers come back as int, long or double tags, as in JSON). */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                CompoundTag out = new CompoundTag();
                for (String key : map.keys().toList()) {
                    DataResult<Tag> value = toTag(ops, map.get(key));
                    if (value.isError()) return DataResult.error(() -> value.error().get().message());
                    out.put(key, value.getOrThrow());
                }
                return DataResult.success(out);
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return DataResult.success(fromTag(ops, value));
        }
    };

    private static <T> DataResult<Tag> toTag(DynamicOps<T> ops, T value) {
        DataResult<Number> number = ops.getNumberValue(value);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n.doubleValue() != Math.rint(n.doubleValue())) return DataResult.success(DoubleTag.valueOf(n.doubleValue()));
            long l = n.longValue();
            return DataResult.success(l == (int) l ? IntTag.valueOf((int) l) : LongTag.valueOf(l));
        }
        DataResult<String> string = ops.getStringValue(value);
        if (string.isSuccess()) return DataResult.success(StringTag.valueOf(string.getOrThrow()));
        DataResult<Stream<T>> list = ops.getStream(value);
        if (list.isSuccess()) {
            ListTag out = new ListTag();
            for (T element : list.getOrThrow().toList()) {
                DataResult<Tag> tag = toTag(ops, element);
                if (tag.isError()) return tag;
                out.add(tag.getOrThrow());
            }
            return DataResult.success(out);
        }
        return CODEC.parse(ops, value).map(c -> c);
    }

    private static <T> T fromTag(DynamicOps<T> ops, Tag tag) {
        if (tag instanceof NumericTag n) return ops.createNumeric(n.getAsNumber());
        if (tag instanceof StringTag s) return ops.createString(s.getAsString());
        if (tag instanceof ListTag l) return ops.createList(l.stream().map(t -> fromTag(ops, t)));
        if (tag instanceof ByteArrayTag a) return ops.createList(IntStream.range(0, a.size()).mapToObj(i -> ops.createNumeric(a.getAsArray()[i])));
        if (tag instanceof IntArrayTag a) return ops.createList(IntStream.of(a.getAsArray()).mapToObj(ops::createNumeric));
        if (tag instanceof LongArrayTag a) return ops.createList(LongStream.of(a.getAsArray()).mapToObj(ops::createNumeric));
        Map<String, T> map = new LinkedHashMap<>();
        ((CompoundTag) tag).tags.forEach((k, v) -> map.put(k, fromTag(ops, v)));
        return ops.createMap(map);
    }
}
