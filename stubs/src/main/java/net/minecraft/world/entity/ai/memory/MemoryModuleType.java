// Stand-in for Minecraft's MemoryModuleType (the game can't be had here): only the memories maze_escape sets.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.util.Unit;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<Unit> SONIC_BOOM_COOLDOWN = new MemoryModuleType<>("sonic_boom_cooldown");
    public static final MemoryModuleType<Unit> DIG_COOLDOWN = new MemoryModuleType<>("dig_cooldown");
    public static final MemoryModuleType<Unit> IS_EMERGING = new MemoryModuleType<>("is_emerging");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
