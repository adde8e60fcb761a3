// Stand-in for Minecraft's PushReaction (the game can't be had here): how a block reacts to a piston.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
