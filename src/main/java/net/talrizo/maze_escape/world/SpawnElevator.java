/*
 * Keeps, in the overworld's saved data, whether the spawn elevator has been placed and the box it
 * occupies. ensurePlaced claims the flag first, then looks up the structure and searches outward
 * from 24 blocks east of world spawn for dry land. It generates a structure start in the chunk it
 * finds and writes the structure chunk by chunk across its bounds. box and contains read the
 * stored bounds and give null or false outside the overworld or when no box exists. save and load
 * round-trip the flag and the six box coordinates.
 */
package net.talrizo.maze_escape.world;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

public final class SpawnElevator extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Key under which the overworld's data storage saves this record.
     */
    private static final String ID = "maze_escape_elevator";

    // offset from the world spawn along +X
    private static final int SPAWN_OFFSET = 24;
    /**
     * Eight rings spaced 16 blocks apart reach 128 blocks from the origin on each axis, which is
     * at most 17 * 17 = 289 probes.
     */
    private static final int SEARCH_RINGS = 8;
    private static final int SEARCH_STEP = 16;
    private static final int DRY_CHECK = 10;

    private boolean placed;
    private BoundingBox box;

    /**
     * No data-fix type is given, so saved tags are read as they are.
     */
    public static Factory<SpawnElevator> factory() {
        return new Factory<>(SpawnElevator::new, SpawnElevator::load, null);
    }

    public static SpawnElevator get(ServerLevel overworld) {
        // Returns the saved record, or a new empty one with placed false and no box.
        return overworld.getDataStorage().computeIfAbsent(factory(), ID);
    }

    // places the elevator structure once per world, at a dry spot near spawn,
    // loading every chunk it touches
    public static void ensurePlaced(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        SpawnElevator data = get(overworld);
        if (data.placed) {
            return;
        }
        data.placed = true;
        data.setDirty(); // claimed even on failure, so it is never retried

        Structure structure = overworld.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ElevatorRides.ELEVATOR);
        if (structure == null) {
            LOGGER.error("Maze Escape: elevator structure not found, the spawn elevator was not placed");
            return;
        }

        BlockPos spawn = overworld.getSharedSpawnPos();
        // The structure is generated for the chunk holding the dry point found, not for the exact
        // block.
        ChunkPos chunk = new ChunkPos(findDryLand(overworld, spawn.offset(SPAWN_OFFSET, 0, 0)));

        ChunkGenerator generator = overworld.getChunkSource().getGenerator();
        StructureStart start = structure.generate(overworld.registryAccess(), generator,
                generator.getBiomeSource(), overworld.getChunkSource().randomState(),
                overworld.getStructureManager(), overworld.getSeed(), chunk, 0, overworld,
                biome -> true);
        if (!start.isValid()) {
            LOGGER.error("Maze Escape: the spawn elevator could not be generated at {}", chunk);
            return;
        }

        BoundingBox bounds = start.getBoundingBox();
        // blockToSectionCoord rounds down, so a minX of -20 falls in chunk -2.
        ChunkPos min = new ChunkPos(
                SectionPos.blockToSectionCoord(bounds.minX()),
                SectionPos.blockToSectionCoord(bounds.minZ()));
        ChunkPos max = new ChunkPos(
                SectionPos.blockToSectionCoord(bounds.maxX()),
                SectionPos.blockToSectionCoord(bounds.maxZ()));
        ChunkPos.rangeClosed(min, max).forEach(pos -> {
            // Each chunk is loaded before pieces are placed into it.
            overworld.getChunk(pos.x, pos.z);
            // Each call is clipped to one chunk's full height column, so every part of the
            // structure is written once, into its own chunk.
            start.placeInChunk(overworld, overworld.structureManager(), generator,
                    overworld.getRandom(),
                    new BoundingBox(pos.getMinBlockX(), overworld.getMinBuildHeight(), pos.getMinBlockZ(),
                            pos.getMaxBlockX(), overworld.getMaxBuildHeight(), pos.getMaxBlockZ()),
                    pos);
        });

        // The box is stored only on success; after a failure it stays null and contains returns
        // false.
        data.box = bounds;
        data.setDirty();
        LOGGER.info("Maze Escape: spawn elevator placed at {} {} {}",
                bounds.getCenter().getX(), bounds.maxY(), bounds.getCenter().getZ());
    }

    private static BlockPos findDryLand(ServerLevel level, BlockPos origin) {
        for (int ring = 0; ring <= SEARCH_RINGS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only cells on the ring's edge are probed, so ring 0 probes the origin alone
                    // and ring 1 probes 8 points 16 blocks away.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue; // only each ring's edge
                    }
                    BlockPos probe = origin.offset(dx * SEARCH_STEP, 0, dz * SEARCH_STEP);
                    if (isDry(level, probe)) {
                        return probe;
                    }
                }
            }
        }
        LOGGER.warn("Maze Escape: no dry land found near spawn, placing the elevator at the default spot");
        return origin;
    }

    // dry when the probe and four points around it have no water above the
    // ground and no fluid at the surface; loads the chunks it checks
    private static boolean isDry(ServerLevel level, BlockPos probe) {
        int[][] offsets = {{0, 0}, {DRY_CHECK, 0}, {-DRY_CHECK, 0}, {0, DRY_CHECK}, {0, -DRY_CHECK}};
        for (int[] offset : offsets) {
            int x = probe.getX() + offset[0];
            int z = probe.getZ() + offset[1];
            level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
            // MOTION_BLOCKING counts water while OCEAN_FLOOR does not, so differing heights mean
            // water stands above the ground; any fluid in the top block also rejects the spot.
            if (surface != floor || !level.getFluidState(new BlockPos(x, surface - 1, z)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static BoundingBox box(ServerLevel level) {
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return null;
        }
        // Null until a placement has succeeded, even in the overworld.
        return get(level).box;
    }

    public static boolean contains(ServerLevel level, BlockPos pos) {
        BoundingBox bounds = box(level);
        return bounds != null && bounds.isInside(pos);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("placed", placed);
        // No box is written while it is null, and load treats a missing tag or a wrong-length
        // array as having no box.
        if (box != null) {
            tag.putIntArray("box", new int[]{box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ()});
        }
        return tag;
    }

    public static SpawnElevator load(CompoundTag tag, HolderLookup.Provider registries) {
        SpawnElevator data = new SpawnElevator();
        data.placed = tag.getBoolean("placed");
        if (tag.contains("box", Tag.TAG_INT_ARRAY)) {
            int[] values = tag.getIntArray("box");
            if (values.length == 6) {
                data.box = new BoundingBox(values[0], values[1], values[2],
                        values[3], values[4], values[5]);
            }
        }
        return data;
    }
}
