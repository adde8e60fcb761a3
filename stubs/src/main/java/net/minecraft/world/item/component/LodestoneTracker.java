// Stand-in for Minecraft's LodestoneTracker (the game can't be had here): the position a compass points at.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.core.GlobalPos;

public record LodestoneTracker(Optional<GlobalPos> target, boolean tracked) {
}
