// Stand-in for Minecraft's StructureManager (the game can't be had here): only what maze_escape uses.
// No structure references are tracked: the stand-in places structures only when the mod asks.
package net.minecraft.world.level;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }
}
