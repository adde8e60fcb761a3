package net.talrizo.maze_escape.maze.exit;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.Boulevards;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * One exit site: the sector column and the cell column hold the choice, while sectorZ is always
 * -rings and cellZ is always 0.
 */
public record ExitSite(int sectorX, int sectorZ, int cellX, int cellZ) {
    public static final int SIZE = 3;
    /** Interior z offset of the exit terminal. */
    public static final int TERMINAL_Z = 3;
    /** Half the tunnel width, in blocks. */
    public static final int TUNNEL_HALF_WIDTH = 5;
    /** Length of the walk-up approach tunnel, in blocks. */
    public static final int TUNNEL_LENGTH = 11;
    /** Depth of the escape zone at the tunnel's far end. */
    public static final int ESCAPE_DEPTH = 3;

    private static final int SALT = 5151;
    /** Cell slots on each side that may host an exit. */
    private static final int SIDE_SLOTS = 4;

    /** Finds the exit site deterministically from a world's seed factory. */
    public static ExitSite of(PositionalRandomFactory factory) {
        // The same factory, and so the same seed, always gives the same site.
        return compute(factory.at(0, SALT, 0), MazeConfig.RINGS.get());
    }

    /** Convenience overload. */
    public static ExitSite of(MazeWorld world) {
        return compute(world.positional(0, SALT, 0), world.rings());
    }

    private static ExitSite compute(RandomSource rng, int rings) {
        // Uniform over [-rings, rings]. For example, rings = 2 makes nextInt(5) give -2..2.
        int sectorX = -rings + rng.nextInt(2 * rings + 1);
        // With boulevards active, the exit takes one of the side slots on either edge of the sector.
        int cellX;
        if (Boulevards.isActive(rings)) {
            int pick = rng.nextInt(SIDE_SLOTS * 2);
            // Picks 0..3 map to cells 1..4 and picks 4..7 map to cells 9..12, so cells 5..8 are
            // never chosen here.
            cellX = pick < SIDE_SLOTS ? 1 + pick : 9 + (pick - SIDE_SLOTS);
        } else {
            cellX = 1 + rng.nextInt(12);
        }
        return new ExitSite(sectorX, -rings, cellX, 0);
    }

    /** World-space min-x of this site's room. */
    public int roomMinX() {
        // Each cell is 8 blocks wide, so cellX = 3 gives an offset of 24.
        return MazeGrid.sectorOrigin(sectorX) + cellX * 8;
    }

    /** World-space min-z of this site's room. */
    public int roomMinZ() {
        return MazeGrid.sectorOrigin(sectorZ) + cellZ * 8;
    }

    public int footprint() {
        return 27;
    }

    /** Status-frame center column: mid-width, against the room's north wall. */
    public int gateCenterX() {
        // 27 / 2 = 13, so the gate column is roomMinX + 13.
        return roomMinX() + footprint() / 2;
    }

    /** Center of the status frame's face. */
    public BlockPos frameCenter() {
        return new BlockPos(gateCenterX(), 40, roomMinZ() + 1);
    }

    /** Where the exit terminal stands in the room's interior. */
    public BlockPos terminalPos() {
        int interiorMax = footprint() - 6;
        // interiorMax = 21, so x = roomMinX + 3 + 10 and lines up with gateCenterX; z = roomMinZ +
        // 6.
        return new BlockPos(roomMinX() + 3 + interiorMax / 2, 41, roomMinZ() + 3 + TERMINAL_Z);
    }

    /** Far (northern) end of the approach tunnel, down the center column. */
    public int tunnelMinZ() {
        // The tunnel spans roomMinZ - 12 to roomMinZ - 2 inclusive, 11 rows, leaving roomMinZ - 1
        // outside it.
        return roomMinZ() - 1 - TUNNEL_LENGTH;
    }

    /** The tunnel's end next to the room. */
    public int tunnelMaxZ() {
        return roomMinZ() - 2;
    }

    public boolean isTunnel(int x, int z) {
        // The tunnel is 2 * 5 + 1 = 11 blocks wide, centred on the gate column.
        return Math.abs(x - gateCenterX()) <= TUNNEL_HALF_WIDTH && z >= tunnelMinZ() && z <= tunnelMaxZ();
    }

    /** The escape zone: the last blocks at the tunnel's far end. */
    public boolean isEscapeZone(int x, int z) {
        // Covers the three rows from tunnelMinZ to tunnelMinZ + 2.
        return isTunnel(x, z) && z < tunnelMinZ() + ESCAPE_DEPTH;
    }
}
