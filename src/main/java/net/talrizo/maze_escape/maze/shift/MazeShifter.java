/*
 * Runs maze shifts. shiftNight picks random shiftable sectors, and shiftSector advances each one's
 * layout variant and animates the moves that are near a player. Once a sector has no running
 * animations, its loaded chunks go to the rebuilder, either right away or when the animator
 * releases the sector. pushPlayersOutOfWalls and findOpenColumn move players caught inside walls
 * to the nearest open column.
 */
package net.talrizo.maze_escape.maze.shift;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.scorch.ScorchZone;

public final class MazeShifter {

    private static final int PUSH_SEARCH_RADIUS = 12;

    private MazeShifter() {
    }

    /**
     * Collects every shiftable sector inside the rings, then runs a partial Fisher–Yates shuffle.
     * Each pick comes from the part not yet chosen, so no sector shifts twice. Returns the smaller
     * of count and the number of sectors.
     */
    public static int shiftNight(ServerLevel level, MazeWorld world, int count) {
        List<int[]> sectors = new ArrayList<>();
        int rings = world.rings();
        for (int sectorX = -rings; sectorX <= rings; sectorX++) {
            for (int sectorZ = -rings; sectorZ <= rings; sectorZ++) {
                if (world.isShiftable(sectorX, sectorZ)) {
                    sectors.add(new int[] {sectorX, sectorZ});
                }
            }
        }
        RandomSource random = level.getRandom();
        int amount = Math.min(count, sectors.size());
        for (int i = 0; i < amount; i++) {
            int pick = i + random.nextInt(sectors.size() - i);
            int[] chosen = sectors.get(pick);
            sectors.set(pick, sectors.get(i));
            sectors.set(i, chosen);
            shiftSector(level, world, chosen[0], chosen[1]);
        }
        return amount;
    }

    public static void shiftSector(ServerLevel level, MazeWorld world, int sectorX, int sectorZ) {
        // The old variant has to be read before advanceSector changes it, because the moves
        // describe the change between the two.
        int fromVariant = world.variant(sectorX, sectorZ);
        int toVariant = world.state().advanceSector(sectorX, sectorZ);
        // A sector that is already animating gets no new animations; its rebuild follows when
        // those end.
        if (!world.animator().isBusy(sectorX, sectorZ)) {
            int range = MazeConfig.ANIMATION_RANGE.get();
            List<WallMove> visible = new ArrayList<>();
            for (WallMove move : world.transitionMoves(sectorX, sectorZ, fromVariant, toVariant)) {
                if (isNearPlayer(level, sectorX, sectorZ, move, range)) {
                    visible.add(move);
                }
            }
            if (!visible.isEmpty()) {
                world.animator().start(level, sectorX, sectorZ, visible, MazeConfig.MAX_ANIMATED_MOVES.get());
            }
        }
        // If nothing started, for example because no move was near a player or the cap was full,
        // the rebuild is queued now; otherwise the animator queues it on release.
        if (!world.animator().isBusy(sectorX, sectorZ)) {
            enqueueSector(level, world, sectorX, sectorZ);
        }
    }

    public static void enqueueSector(ServerLevel level, MazeWorld world, int sectorX, int sectorZ) {
        // Shifting right by 4 is floor division, which gives the sector's first chunk even for
        // negative origins. The sector spans 8 by 8 chunks, and only loaded ones are queued.
        int minChunkX = MazeGrid.sectorOrigin(sectorX) >> 4;
        int minChunkZ = MazeGrid.sectorOrigin(sectorZ) >> 4;
        int chunks = 8;
        for (int dx = 0; dx < chunks; dx++) {
            for (int dz = 0; dz < chunks; dz++) {
                int chunkX = minChunkX + dx;
                int chunkZ = minChunkZ + dz;
                if (level.getChunkSource().hasChunk(chunkX, chunkZ)) {
                    world.rebuilder().enqueue(chunkX, chunkZ);
                }
            }
        }
    }

    public static void pushPlayersOutOfWalls(ServerLevel level, MazeWorld world) {
        int rings = world.rings();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            BlockPos feet = player.blockPosition();
            // Only players whose ScorchZone distance is not positive, who stand within y 40 to 87
            // and who are inside a block get moved.
            if (ScorchZone.distance(feet.getX(), feet.getZ(), rings) > 0 || feet.getY() < 40
                || feet.getY() > 87 || !player.isInWall()) {
                continue;
            }
            BlockPos target = findOpenColumn(level, world, feet.getX(), feet.getZ());
            if (target != null) {
                // Adding 0.5 centres the player in the column.
                player.teleportTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D);
            }
        }
    }

    /**
     * Searches square rings of radius 1 to 12, visiting only the 8r cells on each ring. Returns y
     * 41 of the first column that is open both in the layout and at the y 43 probe, or null if
     * none is found.
     */
    public static BlockPos findOpenColumn(ServerLevel level, MazeWorld world, int originX, int originZ) {
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int radius = 1; radius <= PUSH_SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    int x = originX + dx;
                    int z = originZ + dz;
                    if (!world.isWall(x, z) && !MazeRebuilder.isWallColumn(level, probe, x, z)) {
                        return new BlockPos(x, 41, z);
                    }
                }
            }
        }
        return null;
    }

    private static boolean isNearPlayer(ServerLevel level, int sectorX, int sectorZ, WallMove move, int range) {
        // A range of zero or less switches animation off.
        if (range <= 0) {
            return false;
        }
        double originX = MazeGrid.sectorOrigin(sectorX);
        double originZ = MazeGrid.sectorOrigin(sectorZ);
        double cell = 8.0D;
        double wallCenter = 1.5D;
        double corridorCenter = 5.5D;
        // For a west band, x is halfway between the two cells plus 1.5 and z is mid-corridor;
        // cells 2 and 3 with origin 0 give x 21.5. A z band is the same with the axes swapped.
        double centerX = move.westBand()
            ? originX + ((move.fromX() + move.toX()) * cell / 2.0D) + wallCenter
            : originX + move.fromX() * cell + corridorCenter;
        double centerZ = move.westBand()
            ? originZ + move.fromZ() * cell + corridorCenter
            : originZ + ((move.fromZ() + move.toZ()) * cell / 2.0D) + wallCenter;
        // Comparing squared horizontal distances avoids a square root; height is ignored.
        double rangeSquared = (double) range * range;
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - centerX;
            double dz = player.getZ() - centerZ;
            if (dx * dx + dz * dz <= rangeSquared) {
                return true;
            }
        }
        return false;
    }
}
