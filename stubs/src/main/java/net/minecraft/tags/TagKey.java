// Stand-in for Minecraft's TagKey (the game can't be had here). Membership (stand-in helper contains,
// which BlockState.is, ItemStack.is and Holder.is ask) is read from data/<ns>/tags/<registry path>/<name>.json on the
// class path (all copies merged, "#ns:tag" entries followed); the few vanilla tags the mod names are hard-coded here.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();
    private static final String[] COLOURS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    private static final Map<String, List<String>> VANILLA = Map.of(
            "item/beds", java.util.Arrays.stream(COLOURS).map(c -> c + "_bed").toList());

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Stand-in helper: whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        // Minecraft's TagKey holds no members; tags are bound to registry entries when data packs
        // load. Here contains reads the JSON from the class path the first time a key is asked,
        // then keeps that set for good, so later changes to the files are not seen.
        return id != null && CACHE.computeIfAbsent(this, k -> k.load(new HashSet<>())).contains(id);
    }

    private Set<ResourceLocation> load(Set<TagKey<?>> visiting) {
        Set<ResourceLocation> out = new HashSet<>();
        if (!visiting.add(this)) return out;
        String dir = registry.location().getPath();
        List<String> vanilla = location.getNamespace().equals("minecraft") ? VANILLA.get(dir + "/" + location.getPath()) : null;
        if (vanilla != null) vanilla.forEach(v -> out.add(ResourceLocation.withDefaultNamespace(v)));
        String path = "data/" + location.getNamespace() + "/tags/" + dir + "/" + location.getPath() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (loader != null ? loader : TagKey.class.getClassLoader()).getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement e : values) {
                        String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (entry.startsWith("#")) {
                            out.addAll(new TagKey<>(registry, ResourceLocation.parse(entry.substring(1))).load(visiting));
                        } else {
                            out.add(ResourceLocation.parse(entry));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read tag " + path, e);
        }
        return out;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
