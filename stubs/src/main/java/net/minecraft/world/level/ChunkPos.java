// Stand-in for Minecraft's ChunkPos (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.level;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;

/**
 * Chunk coordinates; a packed long holds x in the low 32 bits and z in the high bits.
 */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >>> 32));
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public long toLong() { return asLong(x, z); }

    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    public int getMiddleBlockX() { return (x << 4) + 8; }
    public int getMiddleBlockZ() { return (z << 4) + 8; }

    /**
     * Gives the same chunks as vanilla in another order: from the minimum corner, x outer and z
     * inner, while vanilla starts at a and steps x fastest.
     */
    public static Stream<ChunkPos> rangeClosed(ChunkPos a, ChunkPos b) {
        int minX = Math.min(a.x, b.x), maxX = Math.max(a.x, b.x);
        int minZ = Math.min(a.z, b.z), maxZ = Math.max(a.z, b.z);
        Stream.Builder<ChunkPos> out = Stream.builder();
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                out.add(new ChunkPos(cx, cz));
            }
        }
        return out.build();
    }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    @Override
    public int hashCode() { return Long.hashCode(toLong()); }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
