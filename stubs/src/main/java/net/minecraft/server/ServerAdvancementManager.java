// Stand-in for Minecraft's ServerAdvancementManager (the game can't be had here): advancements read on demand from
// data/<ns>/advancement/<path>.json on the class path (criteria names and display title).
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> advancements = new ConcurrentHashMap<>();

    /** The advancement with this id, or null when the class path has none. */
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::read).orElse(null);
    }

    private static Optional<AdvancementHolder> read(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
            Component title = Component.literal(id.toString());
            if (json.has("display") && json.getAsJsonObject("display").has("title")) {
                title = text(json.getAsJsonObject("display").get("title"));
            }
            // Only the criterion names and the display title are read here, and anything else in
            // the file is ignored. For the title, a translate key is read without arguments. The
            // game decodes the whole advancement.
            return Optional.of(new AdvancementHolder(id, new Advancement(java.util.Set.copyOf(criteria.keySet()), title)));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static Component text(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("translate")) {
                return Component.translatable(object.get("translate").getAsString());
            }
            return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
        }
        return Component.literal(element.getAsString());
    }
}
