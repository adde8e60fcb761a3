// Stand-in for Minecraft's MapId (the game can't be had here): the number of a map's saved data.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
    public String key() { return "map_" + id; }
}
