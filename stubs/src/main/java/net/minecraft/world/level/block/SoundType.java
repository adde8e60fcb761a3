// Stand-in for Minecraft's SoundType (the game can't be had here): the sound set of a block (nothing is played here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(), WOOD = new SoundType(), GRASS = new SoundType(),
            MOSS_CARPET = new SoundType(), LANTERN = new SoundType(), ANVIL = new SoundType();
}
