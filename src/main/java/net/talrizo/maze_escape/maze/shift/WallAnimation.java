/*
 * Slides a captured section of maze wall eight blocks along one axis, one block per step, over
 * many server ticks. create works out the wall's band and cross position from a WallMove and takes
 * a snapshot of its blocks. It gives up on a move with no length along the axis, on a path through
 * unloaded chunks, or when the wall is not standing at its start or the target is already filled.
 * Each tick call spends a delay, then a step timer, and each step pushes entities out of the front
 * column, redraws the snapshot one block further, rebuilds the vacated column and emits particles,
 * sounds and camera shake. All world coordinates go through one shared mutable position that is
 * mapped by the wall's axis.
 */
package net.talrizo.maze_escape.maze.shift;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.network.MazeNetwork;

public final class WallAnimation {

    /**
     * Sends block changes to clients without notifying neighbours or running neighbour shape
     * updates while the wall slides.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * Wall box in blocks: 48 tall from y=40 (its floor layer included) up to y=87, 3 thick along
     * the move axis and 5 long across it; DISTANCE is both the cell pitch and the full slide
     * length.
     */
    private static final int HEIGHT = 48;
    private static final int THICKNESS = 3;
    private static final int LENGTH = 5;
    private static final int DISTANCE = 8;
    private static final int PROBE_Y = 43;

    private static final double SHAKE_RADIUS = 28.0;
    private static final float SHAKE_STEP = 1.0F;
    private static final float SHAKE_JOLT = 1.8F;
    private static final int SHAKE_JOLT_TICKS = 6;

    /**
     * alongX means the move axis is X; bandStart is the lowest axis coordinate of the wall at
     * rest, crossStart the first of its five cross coordinates, and direction is +1 or -1 along
     * the axis.
     */
    private final int sectorX;
    private final int sectorZ;
    private final boolean alongX;
    private final int bandStart;
    private final int crossStart;
    private final int direction;

    /**
     * Indexed [slice along axis][position across][height above y=40]; capture fills it once and
     * every step redraws from it, so the wall looks the same at each position.
     */
    private final BlockState[][][] states = new BlockState[THICKNESS][LENGTH][HEIGHT];
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    /**
     * delay is spent before any movement, timer counts ticks towards the next step, and offset
     * counts completed one-block steps from 0 to DISTANCE.
     */
    private int delay;
    private int timer;
    private int offset;

    private WallAnimation(int sectorX, int sectorZ, boolean alongX, int bandStart, int crossStart, int direction, int delay) {
        this.sectorX = sectorX;
        this.sectorZ = sectorZ;
        this.alongX = alongX;
        this.bandStart = bandStart;
        this.crossStart = crossStart;
        this.direction = direction;
        this.delay = delay;
    }

    /**
     * Example: westBand true with fromX=1 and toX=2 gives bandStart = originX + 8, crossStart =
     * originZ + fromZ*8 + 3 and direction +1. A move that only changes Z on an X band yields
     * direction 0 and returns null.
     */
    public static WallAnimation create(ServerLevel level, int sectorX, int sectorZ, WallMove move, int delay) {
        int originX = MazeGrid.sectorOrigin(sectorX);
        int originZ = MazeGrid.sectorOrigin(sectorZ);
        boolean alongX = move.westBand();
        int bandStart = alongX ? originX + move.fromX() * DISTANCE : originZ + move.fromZ() * DISTANCE;
        int crossStart = alongX ? originZ + move.fromZ() * DISTANCE + 3 : originX + move.fromX() * DISTANCE + 3;
        int direction = alongX ? Integer.signum(move.toX() - move.fromX()) : Integer.signum(move.toZ() - move.fromZ());
        if (direction == 0) {
            return null;
        }

        WallAnimation animation = new WallAnimation(sectorX, sectorZ, alongX, bandStart, crossStart, direction, delay);
        if (!animation.chunksLoaded(level)) {
            return null;
        }
        // only a wall that is actually up is worth animating
        if (!animation.isSolid(level, bandStart + 1) || animation.isSolid(level, bandStart + 1 + direction * DISTANCE)) {
            return null;
        }
        // The snapshot must be taken before the first step, because step redraws from it and then
        // clears the source columns.
        animation.capture(level);
        return animation;
    }

    public int sectorX() {
        return sectorX;
    }

    public int sectorZ() {
        return sectorZ;
    }

    /**
     * Returns true when the animation can be dropped: after the eighth step, or at once if a chunk
     * on the path has unloaded, leaving the wall where it is. With delay 10 and stepTicks 4, the
     * first step lands on the 14th call and the last on the 42nd.
     */
    public boolean tick(ServerLevel level, MazeWorld world, int stepTicks) {
        if (delay > 0) {
            delay--;
            return false;
        }
        if (++timer < stepTicks) {
            return false;
        }
        timer = 0;

        if (!chunksLoaded(level)) {
            return true;
        }

        // grinding seal as it starts moving ...
        if (offset == 0) {
            // bandStart + 1.5 is the centre of the middle slice of the resting wall.
            double start = bandStart + 1.5;
            playSound(level, start, SoundEvents.PISTON_EXTEND, 3.0F, 0.4F);
            shake(level, start, SHAKE_JOLT, SHAKE_JOLT_TICKS);
        }
        step(level, world, stepTicks);
        offset++;
        if (offset >= DISTANCE) {
            // ... and a heavy latch when it finally rests
            double end = bandStart + direction * DISTANCE + 1.5;
            playSound(level, end, SoundEvents.PISTON_CONTRACT, 3.0F, 0.3F);
            shake(level, end, SHAKE_JOLT, SHAKE_JOLT_TICKS);
            return true;
        }
        return false;
    }

    /**
     * Example with direction +1 at offset 0: the wall spans bandStart..bandStart+2, front is
     * bandStart+3, trailing is bandStart, and after the redraw it spans bandStart+1..bandStart+3.
     * With direction -1, front is bandStart-1 and trailing is bandStart+2.
     */
    private void step(ServerLevel level, MazeWorld world, int stepTicks) {
        // front is the column the wall moves into, trailing the one it leaves
        int front = direction > 0 ? bandStart + THICKNESS + offset : bandStart - 1 - offset;
        int trailing = direction > 0 ? bandStart + offset : bandStart + THICKNESS - 1 - offset;
        // Entities leave the front column before blocks are placed there, so nobody is left inside
        // the wall.
        pushEntities(level, front);

        // redraw the captured wall one step further along
        for (int slice = 0; slice < THICKNESS; slice++) {
            int axis = bandStart + slice + direction * (offset + 1);
            for (int length = 0; length < LENGTH; length++) {
                for (int height = 0; height < HEIGHT; height++) {
                    level.setBlock(at(axis, crossStart + length, 40 + height), states[slice][length][height], FLAGS);
                }
            }
        }

        // restore the floor behind the wall; everything above goes
        for (int length = 0; length < LENGTH; length++) {
            int cross = crossStart + length;
            int x = alongX ? trailing : cross;
            int z = alongX ? cross : trailing;
            // The snapshot carried its own y=40 layer along with the wall, so the vacated column
            // takes a freshly computed floor block from the world instead.
            level.setBlock(at(trailing, cross, 40), world.floorBlock(x, z, false, false), FLAGS);
            for (int height = 1; height < HEIGHT; height++) {
                level.setBlock(at(trailing, cross, 40 + height), MazeWorld.AIR, FLAGS);
            }
        }

        spawnEffects(level, front, trailing);
        // The shake outlasts the step interval by four ticks, so shakes from successive steps
        // overlap.
        shake(level, front + 0.5, SHAKE_STEP, stepTicks + 4);
    }

    /**
     * The box is the front column, one block thick along the axis, the full wall length across it
     * and y 40 to 89. Each non-spectator entity in it moves one block in the move direction and
     * keeps its height; one still in the path is pushed again on the next step.
     */
    private void pushEntities(ServerLevel level, int front) {
        int crossEnd = crossStart + LENGTH;
        AABB box = alongX
                ? new AABB(front, 40.0, crossStart, front + 1, 89.0, crossEnd)
                : new AABB(crossStart, 40.0, front, crossEnd, 89.0, front + 1);
        List<Entity> entities = level.getEntities((Entity) null, box, entity -> !entity.isSpectator());
        double pushX = alongX ? direction : 0.0;
        double pushZ = alongX ? 0.0 : direction;
        for (Entity entity : entities) {
            entity.teleportTo(entity.getX() + pushX, entity.getY(), entity.getZ() + pushZ);
        }
    }

    /**
     * Spreads are narrow along the move axis and about a third of the wall length across it; each
     * burst is placed relative to the front or trailing column at the middle of the length.
     */
    private void spawnEffects(ServerLevel level, int front, int trailing) {
        double crossCenter = crossStart + LENGTH / 2.0;
        double alongSpread = 0.25;
        double crossSpread = LENGTH / 3.0;
        double spreadX = alongX ? alongSpread : crossSpread;
        double spreadZ = alongX ? crossSpread : alongSpread;
        double floorY = 41.05;

        // dust kicked up where the slab lands
        double frontX = alongX ? front + 0.5 + direction * 0.6 : crossCenter;
        double frontZ = alongX ? crossCenter : front + 0.5 + direction * 0.6;
        BlockState floorAhead = level.getBlockState(at(front + direction, crossStart + LENGTH / 2, 40));
        if (!floorAhead.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorAhead),
                    frontX, floorY, frontZ, 30, spreadX, 0.05, spreadZ, 0.15);
        }
        level.sendParticles(ParticleTypes.DUST_PLUME,
                frontX, floorY + 0.2, frontZ, 8, spreadX, 0.2, spreadZ, 0.02);

        // debris on the floor left behind
        double trailingX = alongX ? trailing + 0.5 : crossCenter;
        double trailingZ = alongX ? crossCenter : trailing + 0.5;
        BlockState trailingFloor = level.getBlockState(at(trailing, crossStart + LENGTH / 2, 40));
        if (!trailingFloor.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, trailingFloor),
                    trailingX, floorY, trailingZ, 12, spreadX, 0.05, spreadZ, 0.08);
        }

        // dust streaming off the moving face
        double edgeAxis = front + 0.5 - direction * (THICKNESS / 2.0);
        double midHeight = 64.0;
        spawnEdgeDust(level, edgeAxis, crossStart + 0.05, midHeight, states[THICKNESS / 2][0][HEIGHT / 2]);
        spawnEdgeDust(level, edgeAxis, crossStart + LENGTH - 0.05, midHeight, states[THICKNESS / 2][LENGTH - 1][HEIGHT / 2]);

        // rubble raining off the passing top block
        double topX = alongX ? front + 0.5 : crossCenter;
        double topZ = alongX ? crossCenter : front + 0.5;
        // Colours the rubble with the topmost captured block (y=87) of the middle slice at the
        // middle of the length.
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, states[THICKNESS / 2][LENGTH / 2][HEIGHT - 1]),
                topX, 87.5, topZ, 6, spreadX, 0.0, spreadZ, 0.0);

        level.playSound(null, frontX, 42.0, frontZ, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 3.0F, 0.5F);
    }

    private void spawnEdgeDust(ServerLevel level, double axis, double cross, double y, BlockState state) {
        if (state == null || state.isAir()) {
            return;
        }
        double x = alongX ? axis : cross;
        double z = alongX ? cross : axis;
        double spreadX = alongX ? 1.0 : 0.02;
        double spreadZ = alongX ? 0.02 : 1.0;
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                x, y, z, 10, spreadX, 16.0, spreadZ, 0.0);
    }

    /**
     * Centres the client shake on the middle of the wall length at y=42 and reaches 28 blocks;
     * playSound places its sound at the same point.
     */
    private void shake(ServerLevel level, double axis, float strength, int duration) {
        double cross = crossStart + LENGTH / 2.0;
        double x = alongX ? axis : cross;
        double z = alongX ? cross : axis;
        MazeNetwork.sendShake(level, x, 42.0, z, SHAKE_RADIUS, strength, duration);
    }

    private void playSound(ServerLevel level, double axis, SoundEvent sound, float volume, float pitch) {
        double cross = crossStart + LENGTH / 2.0;
        double x = alongX ? axis : cross;
        double z = alongX ? cross : axis;
        level.playSound(null, x, 42.0, z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Reads the 3x5x48 box at the rest position through at(), so the axis mapping matches the one
     * step uses when it redraws.
     */
    private void capture(ServerLevel level) {
        for (int slice = 0; slice < THICKNESS; slice++) {
            for (int length = 0; length < LENGTH; length++) {
                for (int height = 0; height < HEIGHT; height++) {
                    states[slice][length][height] = level.getBlockState(at(bandStart + slice, crossStart + length, 40 + height));
                }
            }
        }
    }

    private boolean isSolid(ServerLevel level, int axis) {
        return !level.getBlockState(at(axis, crossStart + LENGTH / 2, PROBE_Y)).isAir();
    }

    /**
     * Checks every chunk under the swept rectangle, from the start to the target plus the wall's
     * thickness. Example: with bandStart 100 and direction +1 the axis range is 100..110, all in
     * chunk 6; with direction -1 it is 92..102, which covers chunks 5 and 6.
     */
    private boolean chunksLoaded(ServerLevel level) {
        int target = bandStart + direction * DISTANCE;
        int axisMin = Math.min(bandStart, target);
        int axisMax = Math.max(bandStart, target) + THICKNESS - 1;
        int crossMax = crossStart + LENGTH - 1;
        int minX = alongX ? axisMin : crossStart;
        int maxX = alongX ? axisMax : crossMax;
        int minZ = alongX ? crossStart : axisMin;
        int maxZ = alongX ? crossMax : axisMax;
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hands back the single shared mutable position, so each result must be used before the next
     * call; every caller passes it straight to setBlock or getBlockState.
     */
    private BlockPos.MutableBlockPos at(int axis, int cross, int y) {
        return alongX ? pos.set(axis, y, cross) : pos.set(cross, y, axis);
    }
}
