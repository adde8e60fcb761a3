// Stand-in for Minecraft's LootTable (the game can't be had here): a table read from data/<ns>/loot_table/<path>.json
// on the class path, rolled with what maze_escape's tables use: weighted minecraft:item entries (others roll nothing),
// functions minecraft:set_count and minecraft:set_components, rolls and counts as numbers or uniform {min, max}.
// A table missing from the class path (the vanilla ones) rolls nothing.
package net.minecraft.world.level.storage.loot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonArray());
    private static final Map<ResourceLocation, LootTable> CACHE = new ConcurrentHashMap<>();

    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    /** The table with this key, read from the class path once (EMPTY when there is none). */
    public static LootTable lookup(ResourceKey<LootTable> key) {
        // Each table is read once per run from the class path, unlike the game, which takes tables
        // from data packs and rereads them on reload.
        return CACHE.computeIfAbsent(key.location(), LootTable::read);
    }

    private static LootTable read(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return EMPTY;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
            }
        } catch (Exception e) {
            LogUtils.getLogger().error("Could not read loot table {}", path, e);
            return EMPTY;
        }
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement element : pools) {
            JsonObject pool = element.getAsJsonObject();
            // Ignores bonus_rolls, which the game scales by luck and adds to the roll count.
            int rolls = number(pool.get("rolls"), random, 1);
            for (int i = 0; i < rolls; i++) {
                rollPool(pool, random, out);
            }
        }
        return out;
    }

    private static void rollPool(JsonObject pool, RandomSource random, List<ItemStack> out) {
        JsonArray entries = pool.getAsJsonArray("entries");
        int total = 0;
        for (JsonElement element : entries) {
            total += weight(element.getAsJsonObject());
        }
        int pick = total > 0 ? random.nextInt(total) : 0;
        // Conditions are never checked and weights ignore quality and luck, unlike the game.
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            pick -= weight(entry);
            if (pick < 0) {
                if ("item".equals(entry.get("type").getAsString().replace("minecraft:", ""))) {
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                    applyFunctions(entry, stack, random);
                    applyFunctions(pool, stack, random);
                    if (!stack.isEmpty()) {
                        out.add(stack);
                    }
                }
                return;
            }
        }
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static void applyFunctions(JsonObject owner, ItemStack stack, RandomSource random) {
        if (!owner.has("functions")) {
            return;
        }
        for (JsonElement element : owner.getAsJsonArray("functions")) {
            JsonObject function = element.getAsJsonObject();
            String name = function.get("function").getAsString().replace("minecraft:", "");
            if ("set_components".equals(name)) {
                for (Map.Entry<String, JsonElement> component : function.getAsJsonObject("components").entrySet()) {
                    setComponent(stack, ResourceLocation.parse(component.getKey()), component.getValue());
                }
            }
            // Ignores the add flag, with which the game adds to the current count.
            if ("set_count".equals(name)) {
                stack.setCount(Math.max(0, Math.min(stack.getMaxStackSize(), number(function.get("count"), random, 1))));
            }
        }
    }

    /** Sets one component from its JSON form (names and lore as JSON text; other kinds through their NBT form). */
    @SuppressWarnings("unchecked")
    private static void setComponent(ItemStack stack, ResourceLocation id, JsonElement json) {
        DataComponentType<?> kind = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
        DataComponentType<Object> type = (DataComponentType<Object>) kind;
        if (kind == DataComponents.ITEM_NAME || kind == DataComponents.CUSTOM_NAME) {
            stack.set(type, text(json));
        } else if (kind == DataComponents.LORE) {
            List<Component> lines = new ArrayList<>();
            json.getAsJsonArray().forEach(line -> lines.add(text(line)));
            stack.set(type, new ItemLore(lines));
        } else if (type != null) {
            Object value = type.read(nbt(json));
            if (value != null) {
                stack.set(type, value);
            }
        }
    }

    /**
     * Keeps only plain text and translations with their arguments; styles and extra parts, which
     * the game's text JSON allows, are dropped.
     */
    private static Component text(JsonElement json) {
        if (json.isJsonPrimitive()) {
            String raw = json.getAsString();
            return raw.startsWith("{") || raw.startsWith("[") ? text(JsonParser.parseString(raw)) : Component.literal(raw);
        }
        if (json.isJsonArray()) {
            MutableComponent out = Component.literal("");
            json.getAsJsonArray().forEach(part -> out.append(text(part)));
            return out;
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (object.has("with")) {
                object.getAsJsonArray("with").forEach(arg -> args.add(arg.isJsonPrimitive() && !arg.getAsJsonPrimitive().isString()
                        ? arg.getAsString() : text(arg)));
            }
            return Component.translatable(object.get("translate").getAsString(), args.toArray());
        }
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }

    private static Tag nbt(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(e -> tag.put(e.getKey(), nbt(e.getValue())));
            return tag;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(e -> list.add(nbt(e)));
            return list;
        }
        if (json.getAsJsonPrimitive().isBoolean()) {
            return ByteTag.valueOf((byte) (json.getAsBoolean() ? 1 : 0));
        }
        if (json.getAsJsonPrimitive().isNumber()) {
            double value = json.getAsDouble();
            return value == Math.rint(value) && Math.abs(value) < Integer.MAX_VALUE
                    ? IntTag.valueOf((int) value) : DoubleTag.valueOf(value);
        }
        return StringTag.valueOf(json.getAsString());
    }

    private static int number(JsonElement json, RandomSource random, int fallback) {
        return json == null ? fallback : Math.round(numberFloat(json, random));
    }

    private static float numberFloat(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) {
            return json.getAsFloat();
        }
        JsonObject object = json.getAsJsonObject();
        int min = object.get("min").getAsInt();
        int max = object.get("max").getAsInt();
        return max > min ? min + random.nextInt(max - min + 1) : min;
    }

    /** Rolls the table with this seed into random empty slots of the container. */
    public void fill(Container container, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                empty.add(slot);
            }
        }
        // The slots are shuffled with a separate java.util.Random on the same seed, where the game
        // uses the random source it rolls with.
        Collections.shuffle(empty, new java.util.Random(seed));
        // Stacks go in whole; the game also splits them across free slots and warns when the
        // container overflows.
        for (ItemStack stack : getRandomItems(random)) {
            if (empty.isEmpty()) {
                break;
            }
            container.setItem(empty.remove(empty.size() - 1), stack);
        }
        container.setChanged();
    }
}
