// Stand-in for Minecraft's PathNavigation (the game can't be had here): pathfinding is not rebuilt; stop() is a no-op.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void stop() {
    }
}
