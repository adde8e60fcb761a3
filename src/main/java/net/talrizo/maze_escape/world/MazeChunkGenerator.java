/*
 * Fills every block of the maze dimension during the noise step, column by column, from a
 * MazeWorld that is derived from the RandomState and cached per generator. Each column is
 * classified first: scorch columns outside the maze (other than exit-tunnel columns) go to the
 * outer-wall or scorch renderer, and inner columns get ground below y 40 and then one of room,
 * tunnel, pit, shaft, wall or floor with decorations. Every block write goes through place, which
 * keeps the two worldgen heightmaps in step, and renderers receive a ColumnWriter bound to a
 * single column. getBaseHeight and getBaseColumn answer height queries from the same MazeWorld
 * without a chunk, while the carving and surface steps do nothing.
 */
package net.talrizo.maze_escape.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.OuterWall;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.room.ExitRoomRenderer;
import net.talrizo.maze_escape.maze.room.RoomRenderer;
import net.talrizo.maze_escape.maze.trap.CorridorPits;
import net.talrizo.maze_escape.scorch.ScorchZone;

/**
 * Generates the maze dimension. Every column is derived from the maze world built from the
 * RandomState, so chunks can be generated independently.
 */
public class MazeChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the maze layout is never stored here and is rebuilt
     * from the RandomState by mazeWorld.
     */
    public static final MapCodec<MazeChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
            ).apply(instance, MazeChunkGenerator::new));

    /** First world y at which overgrowth is placed. */
    private static final int OVERGROWTH_START = 43;

    /** World y of the arrow-trap block inside wall columns. */
    private static final int ARROW_TRAP_Y = 42;

    /** Extra rows in front of the exit tunnel kept free of buttresses. */
    private static final int EXIT_CLEARANCE = 2;

    /**
     * worldLock serializes rebuilding the cache; the volatile fields let the common path read the
     * cached world without taking the lock.
     */
    private final Object worldLock = new Object();
    private volatile RandomState cachedState;
    private volatile MazeWorld cachedWorld;

    public MazeChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** The maze world of the level's generator. Non-maze levels yield {@code null}. */
    public static MazeWorld find(ServerLevel level) {
        // The level's own RandomState is passed, so this reaches the same cached world that chunk
        // generation uses.
        if (level.getChunkSource().getGenerator() instanceof MazeChunkGenerator generator) {
            return generator.mazeWorld(level.getChunkSource().randomState());
        }
        return null;
    }

    /** The per-dimension maze world, derived from the RandomState. */
    public MazeWorld mazeWorld(RandomState state) {
        // Double-checked caching: the unlocked read serves repeat calls with the same state, and
        // the recheck inside the lock stops two threads that bring a new state from both building
        // a world. Only one state is cached, so a call with a different RandomState replaces the
        // cached world.
        MazeWorld world = this.cachedWorld;
        if (world == null || this.cachedState != state) {
            synchronized (this.worldLock) {
                if (this.cachedWorld == null || this.cachedState != state) {
                    this.cachedWorld = MazeWorld.create(state);
                    this.cachedState = state;
                }
                world = this.cachedWorld;
            }
        }
        return world;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structureManager, ChunkAccess chunk) {
        // ExitSite is derived once per chunk and shared by the scorch, approach and tunnel checks
        // below.
        MazeWorld world = mazeWorld(randomState);
        int rings = world.rings();
        ExitSite exit = ExitSite.of(world);

        ChunkPos pos = chunk.getPos();
        // Sector and variant come from the chunk's minimum corner, so every column of this chunk
        // is drawn with that one sector's variant.
        int sectorX = MazeGrid.sectorIndex(pos.getMinBlockX());
        int sectorZ = MazeGrid.sectorIndex(pos.getMinBlockZ());
        int variant = world.variant(sectorX, sectorZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Both heightmaps are updated block by block in place rather than primed afterwards.
        Heightmap oceanFloor = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = pos.getMinBlockX() + x;
                int worldZ = pos.getMinBlockZ() + z;

                int scorchDepth = ScorchZone.distance(worldX, worldZ, rings);
                // A positive depth means the column lies outside the maze; exit-tunnel columns
                // skip this branch so they fall through to the inner path and reach the tunnel
                // case below.
                if (scorchDepth > 0 && !exit.isTunnel(worldX, worldZ)) {
                    RoomRenderer.ColumnWriter writer = writer(chunk, cursor, worldX, worldZ, oceanFloor, worldSurface);
                    // Outer-wall columns get the same ground as inner columns (y 0 to 39) before
                    // the wall itself is rendered on top.
                    if (ScorchZone.isOuterWall(scorchDepth)) {
                        for (int y = 0; y < 40; y++) {
                            place(chunk, cursor, worldX, y, worldZ,
                                    world.groundBlock(worldX, y, worldZ), oceanFloor, worldSurface);
                        }
                        OuterWall.render(world, worldX, worldZ, writer);
                    } else {
                        // Keep the exit-gate approach free of buttresses
                        int buttress = isExitApproach(exit, worldX, worldZ)
                                ? 0 : OuterWall.buttressTop(worldX, worldZ, scorchDepth, rings);
                        world.scorch().column(world, worldX, worldZ, scorchDepth, buttress, writer);
                    }
                    // Skips the inner ground and the maze cases for every scorch column.
                    continue;
                }

                // Ground for every inner column
                for (int y = 0; y < 40; y++) {
                    place(chunk, cursor, worldX, y, worldZ, world.groundBlock(worldX, y, worldZ), oceanFloor, worldSurface);
                }

                // The else-if chain sets precedence: a room wins over the exit tunnel, then pits,
                // shafts, walls, and the open floor comes last.
                MazeRoom room = world.roomAt(worldX, worldZ);
                if (room != null) {
                    RoomRenderer.ColumnWriter writer = writer(chunk, cursor, worldX, worldZ, oceanFloor, worldSurface);
                    // The exit room's interior has its own renderer
                    if (room.type() == RoomType.EXIT && room.isInterior(worldX, worldZ)) {
                        ExitRoomRenderer.renderInterior(room, worldX, worldZ, writer);
                    } else {
                        RoomRenderer.renderColumn(world, room, worldX, worldZ, variant, writer);
                    }
                } else if (exit.isTunnel(worldX, worldZ)) {
                    ExitRoomRenderer.renderTunnel(exit, worldX, worldZ,
                            writer(chunk, cursor, worldX, worldZ, oceanFloor, worldSurface));
                } else if (CorridorPits.at(world, worldX, worldZ) != null) {
                    RoomRenderer.renderPitColumn(world, worldX, worldZ,
                            writer(chunk, cursor, worldX, worldZ, oceanFloor, worldSurface));
                } else if (CorridorPits.isShaft(world, worldX, worldZ)) {
                    RoomRenderer.renderShaftColumn(world, worldX, worldZ,
                            writer(chunk, cursor, worldX, worldZ, oceanFloor, worldSurface));
                } else if (world.isWall(worldX, worldZ, variant)) {
                    // Wall columns run from y 40 up to columnTop inclusive; when the column has an
                    // arrow-trap facing, only the block at y 42 is swapped for the trap, e.g. a
                    // top of 87 still gives 48 blocks with one trap among them.
                    Direction trapDirection = world.arrowTrapFacing(worldX, worldZ);
                    int top = world.columnTop(worldX, worldZ);
                    for (int y = 40; y <= top; y++) {
                        BlockState state = trapDirection != null && y == ARROW_TRAP_Y
                                ? world.arrowTrap(trapDirection)
                                : world.wallBlock(worldX, y, worldZ);
                        place(chunk, cursor, worldX, y, worldZ, state, oceanFloor, worldSurface);
                    }
                } else {
                    // Open floor sits at y 40, with a decoration at y 41 and, for tall grass, its
                    // upper half at y 42.
                    BlockState floor = world.floorBlock(worldX, worldZ,
                            world.isGladeColumn(worldX, worldZ), world.isNearWall(worldX, worldZ));
                    place(chunk, cursor, worldX, 40, worldZ, floor, oceanFloor, worldSurface);
                    BlockState decoration = world.decoration(worldX, worldZ, floor);
                    if (!decoration.isAir()) {
                        place(chunk, cursor, worldX, 41, worldZ, decoration, oceanFloor, worldSurface);
                        // The returned block entity is not used here; only its creation for blocks
                        // that carry one matters.
                        createBlockEntity(chunk, new BlockPos(worldX, 41, worldZ), decoration);
                        // Tall plants grow as two blocks — the upper half made real here
                        if (decoration == MazeWorld.TALL_GRASS_LOWER) {
                            place(chunk, cursor, worldX, 42, worldZ,
                                    MazeWorld.TALL_GRASS_UPPER, oceanFloor, worldSurface);
                        }
                    }
                    // Overgrowth on the faces of the surrounding walls
                    int overgrowth = world.overgrowthFaces(worldX, worldZ);
                    // A zero value skips the scan; otherwise each of the 45 levels from y 43 to 87
                    // is asked for a vine and only non-air results are placed.
                    if (overgrowth != 0) {
                        for (int y = OVERGROWTH_START; y <= 87; y++) {
                            BlockState vine = world.overgrowthAt(worldX, y, worldZ, overgrowth);
                            if (!vine.isAir()) {
                                place(chunk, cursor, worldX, y, worldZ, vine, oceanFloor, worldSurface);
                            }
                        }
                    }
                }
            }
        }
        // Stamp the chunk with its sector variant so changes can be detected at runtime
        if (world.isShiftable(sectorX, sectorZ)) {
            world.state().setChunkVariant(pos.toLong(), variant);
        }
        // All work is done synchronously on the calling thread, so an already-completed future is
        // returned.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Columns just in front of the exit tunnel, kept free of buttresses. */
    private static boolean isExitApproach(ExitSite exit, int x, int z) {
        // The approach is a band 15 columns wide (gate centre ±7) directly in front of the tunnel:
        // with tunnelMinZ 100 it covers z 93 to 99, because 5 plus EXIT_CLEARANCE rows lie before
        // the tunnel start.
        return Math.abs(x - exit.gateCenterX()) <= 7
                && z < exit.tunnelMinZ()
                && z >= exit.tunnelMinZ() - 5 - EXIT_CLEARANCE;
    }

    /**
     * The writer fixes x and z for one column; all writers of a chunk share one mutable cursor
     * that place overwrites on each call.
     */
    private RoomRenderer.ColumnWriter writer(ChunkAccess chunk, BlockPos.MutableBlockPos cursor,
                                             int x, int z, Heightmap oceanFloor, Heightmap worldSurface) {
        return new RoomRenderer.ColumnWriter() {
            @Override
            public void set(int y, BlockState state) {
                place(chunk, cursor, x, y, z, state, oceanFloor, worldSurface);
            }

            @Override
            public void setWithEntity(int y, BlockState state, Consumer<BlockEntity> setup) {
                place(chunk, cursor, x, y, z, state, oceanFloor, worldSurface);
                // The setup callback runs only when the block actually produced a block entity;
                // otherwise it is silently skipped.
                BlockEntity blockEntity = createBlockEntity(chunk, new BlockPos(x, y, z), state);
                if (blockEntity != null) {
                    setup.accept(blockEntity);
                }
            }
        };
    }

    private void place(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z,
                       BlockState state, Heightmap oceanFloor, Heightmap worldSurface) {
        // Heightmaps take chunk-local coordinates, and masking with 15 also works for negative
        // world coordinates, e.g. x = -1 gives 15.
        cursor.set(x, y, z);
        chunk.setBlockState(cursor, state, false);
        oceanFloor.update(x & 15, y, z & 15, state);
        worldSurface.update(x & 15, y, z & 15, state);
    }

    private BlockEntity createBlockEntity(ChunkAccess chunk, BlockPos pos, BlockState state) {
        // Only blocks implementing EntityBlock get a block entity, and a null from newBlockEntity
        // adds nothing to the chunk.
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                chunk.setBlockEntity(blockEntity);
                return blockEntity;
            }
        }
        return null;
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random,
                             BiomeManager biomeManager, StructureManager structureManager,
                             ChunkAccess chunk, GenerationStep.Carving step) {
        // Intentionally empty: the maze has no caves
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random,
                             ChunkAccess chunk) {
        // Intentionally empty: everything is placed during fillFromNoise
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) { }

    /**
     * Height 128 with minimum y 0 matches the 128-entry columns built in getBaseColumn, where an
     * array index equals the world y.
     */
    @Override
    public int getGenDepth() {
        return 128;
    }

    @Override
    public int getSeaLevel() {
        return 0;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Scorch columns report one above the scorch surface; inner columns report 88 for walls
        // (one above the y 87 wall top in getBaseColumn) and 41 for open ground (one above the
        // floor at y 40). This check uses the two-argument isWall, without the sector variant
        // passed in fillFromNoise.
        MazeWorld world = mazeWorld(random);
        int scorchDepth = ScorchZone.distance(x, z, world.rings());
        if (ScorchZone.isOutside(scorchDepth)) {
            return world.scorch().surface(x, z, scorchDepth) + 1;
        }
        return world.isWall(x, z) ? 88 : 41;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        MazeWorld world = mazeWorld(random);
        // Every entry starts as air, so anything not set below stays empty.
        BlockState[] states = new BlockState[128];
        Arrays.fill(states, MazeWorld.AIR);
        int scorchDepth = ScorchZone.distance(x, z, world.rings());
        if (ScorchZone.isOutside(scorchDepth)) {
            // The scorch column is drawn with no buttress, and writes outside y 0 to 127 are
            // dropped instead of overflowing the array.
            world.scorch().column(world, x, z, scorchDepth, 0, new RoomRenderer.ColumnWriter() {
                @Override
                public void set(int y, BlockState state) {
                    int index = y;
                    if (index >= 0 && index < states.length) {
                        states[index] = state;
                    }
                }

                @Override
                public void setWithEntity(int y, BlockState state, Consumer<BlockEntity> setup) {
                    set(y, state);
                }
            });
            return new NoiseColumn(0, states);
        }
        boolean wall = world.isWall(x, z);
        // Inner columns carry ground below y 40, wall blocks from 40 to 87 for walls or a floor
        // block at 40 otherwise, and air above; rooms, decorations and traps are not included.
        for (int i = 0; i < states.length; i++) {
            int y = i;
            if (y < 40) {
                states[i] = world.groundBlock(x, y, z);
            } else if (wall && y <= 87) {
                states[i] = world.wallBlock(x, y, z);
            } else if (y == 40) {
                states[i] = world.floorBlock(x, z, world.isGladeColumn(x, z), world.isNearWall(x, z));
            }
        }
        return new NoiseColumn(0, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
        MazeWorld world = mazeWorld(random);
        int scorchDepth = ScorchZone.distance(pos.getX(), pos.getZ(), world.rings());
        if (ScorchZone.isOutside(scorchDepth)) {
            info.add("Scorch " + (scorchDepth - 12) + " blocks from the outer wall");
            return;
        }
        int sectorX = MazeGrid.sectorIndex(pos.getX());
        int sectorZ = MazeGrid.sectorIndex(pos.getZ());
        int variant = world.variant(sectorX, sectorZ);
        MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
        // Reports ring, sector, cell within the sector, active variant and its pattern, plus the
        // room type when the position is inside a room.
        info.add("Maze ring " + MazeGrid.ring(sectorX, sectorZ) + " sector "
                + sectorX + ", " + sectorZ
                + " cell " + MazeGrid.localCell(pos.getX()) + ", " + MazeGrid.localCell(pos.getZ())
                + " variant " + variant + " pattern " + world.pattern(variant)
                + (room != null ? " room " + room.type() : ""));
    }
}
