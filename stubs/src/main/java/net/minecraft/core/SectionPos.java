// Stand-in for Minecraft's SectionPos (the game can't be had here): 16-block section coordinates.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

}
