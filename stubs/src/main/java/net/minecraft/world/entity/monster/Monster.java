// Stand-in for Minecraft's Monster (the game can't be had here): hostile mobs; vanilla monsters the mod names
// without their own class are plain Monsters of their EntityType.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
