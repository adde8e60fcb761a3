// Stand-in for Minecraft's SpawnGroupData (the game can't be had here): the marker passed through finalizeSpawn.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
