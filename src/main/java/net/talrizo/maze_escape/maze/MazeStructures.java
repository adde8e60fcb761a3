package net.talrizo.maze_escape.maze;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * The mod's structure templates ({@code data/maze_escape/structure/<path>.nbt}): lookup, placement
 * settings, placement with data markers, and the world positions a template covers.
 */
public final class MazeStructures {
    /** Sends changes to clients without neighbour updates, like the mod's other bulk writes. */
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    private MazeStructures() {
    }

    /** The template {@code maze_escape:<path>}, or empty when the data holds none. */
    public static Optional<StructureTemplate> template(ServerLevel level, String path) {
        return level.getStructureManager().get(ResourceLocation.fromNamespaceAndPath("maze_escape", path));
    }

    /** Unmirrored settings rotating about {@code pivot}, a template-local position. */
    public static StructurePlaceSettings settings(Rotation rotation, BlockPos pivot) {
        return new StructurePlaceSettings().setRotation(rotation).setRotationPivot(pivot);
    }

    /**
     * Places the template with its corner at {@code origin}, then clears its data markers: they
     * only mark positions (read through {@link #dataMarkers}) and must not stay in the world.
     */
    public static void placeWithMarkers(ServerLevel level, MazeWorld world, StructureTemplate template,
                                        BlockPos origin, StructurePlaceSettings settings) {
        template.placeInWorld(level, origin, origin, settings, level.random, FLAGS);
        for (StructureTemplate.StructureBlockInfo marker : dataMarkers(template, origin, settings)) {
            level.setBlock(marker.pos(), MazeWorld.AIR, FLAGS);
        }
    }

    /** The template's structure blocks in data mode, at their world positions. */
    public static List<StructureTemplate.StructureBlockInfo> dataMarkers(StructureTemplate template,
                                                                         BlockPos origin,
                                                                         StructurePlaceSettings settings) {
        List<StructureTemplate.StructureBlockInfo> markers = new ArrayList<>();
        for (StructureTemplate.StructureBlockInfo info
                : template.filterBlocks(origin, settings, Blocks.STRUCTURE_BLOCK)) {
            if (info.nbt() != null && "DATA".equals(info.nbt().getString("mode"))) {
                markers.add(info);
            }
        }
        return markers;
    }

    /** A data marker's metadata string, such as {@code maze_escape:arrival}; empty when it has none. */
    public static String markerName(StructureTemplate.StructureBlockInfo marker) {
        return marker.nbt() == null ? "" : marker.nbt().getString("metadata");
    }

    /**
     * World positions of the template's non-air blocks once rotated about the settings' pivot and
     * moved to {@code origin}, the same positions placement fills. Read from the template's saved
     * form (its single palette), since a template hands out its blocks no other way.
     */
    public static List<BlockPos> solidPositions(StructureTemplate template, BlockPos origin,
                                                StructurePlaceSettings settings) {
        CompoundTag saved = template.save(new CompoundTag());
        ListTag palette = saved.getList("palette", Tag.TAG_COMPOUND);
        boolean[] air = new boolean[palette.size()];
        for (int i = 0; i < air.length; i++) {
            ResourceLocation name = ResourceLocation.parse(palette.getCompound(i).getString("Name"));
            air[i] = BuiltInRegistries.BLOCK.get(name).defaultBlockState().isAir();
        }
        List<BlockPos> positions = new ArrayList<>();
        ListTag blocks = saved.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            if (air[block.getInt("state")]) {
                continue;
            }
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            BlockPos local = new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2));
            positions.add(StructureTemplate.calculateRelativePosition(settings, local).offset(origin));
        }
        return positions;
    }

    /** Loads every chunk the box covers, so bulk writes into it land in loaded chunks. */
    public static void ensureChunks(ServerLevel level, BoundingBox box) {
        for (int chunkX = SectionPos.blockToSectionCoord(box.minX());
                chunkX <= SectionPos.blockToSectionCoord(box.maxX()); chunkX++) {
            for (int chunkZ = SectionPos.blockToSectionCoord(box.minZ());
                    chunkZ <= SectionPos.blockToSectionCoord(box.maxZ()); chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
    }
}
