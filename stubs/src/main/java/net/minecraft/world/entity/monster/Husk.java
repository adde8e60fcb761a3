// Stand-in for Minecraft's Husk (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Husk extends Monster {
    public Husk(EntityType<? extends Husk> type, Level level) {
        super(type, level);
    }
}
