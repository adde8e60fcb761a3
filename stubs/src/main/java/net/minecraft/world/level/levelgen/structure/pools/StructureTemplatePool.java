// Stand-in for Minecraft's StructureTemplatePool (the game can't be had here): weighted single-template elements
// read from data/<ns>/worldgen/template_pool/<path>.json.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    private final List<ResourceLocation> locations = new ArrayList<>();

    public StructureTemplatePool(JsonObject json) {
        for (JsonElement entry : json.getAsJsonArray("elements")) {
            JsonObject object = entry.getAsJsonObject();
            JsonObject element = object.getAsJsonObject("element");
            int weight = object.has("weight") ? object.get("weight").getAsInt() : 1;
            if (element != null && element.has("location")) {
                ResourceLocation location = ResourceLocation.parse(element.get("location").getAsString());
                for (int i = 0; i < weight; i++) {
                    locations.add(location);
                }
            }
        }
    }

    /** A template id picked by weight, or null for an empty pool. */
    public ResourceLocation pick(RandomSource random) {
        return locations.isEmpty() ? null : locations.get(random.nextInt(locations.size()));
    }
}
