// Stand-in for Minecraft's MapDecorationTypes (the game can't be had here): the marker kinds maze_escape uses.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MapDecorationTypes {
    public static final Holder<MapDecorationType> RED_X = register("red_x", true);

    private static Holder<MapDecorationType> register(String name, boolean exploration) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Not added to any registry, unlike the game's decoration types.
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.<MapDecorationType>createRegistryKey(
                ResourceLocation.withDefaultNamespace("map_decoration_type")), id),
                new MapDecorationType(id, true, -1, exploration, false));
    }
}
