// Stand-in for Minecraft's StructureStart (the game can't be had here): the placed pieces of a structure, written
// chunk by chunk (each call clipped to its box).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Keeps only its pieces and drops the structure, chunk and reference count it is given.
 * placeInChunk writes each piece that meets the box straight from its template, skips structure
 * blocks, places entities only from the box that holds the piece corner and runs no after-place
 * step, unlike the game.
 */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final List<TemplatePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<TemplatePiece> pieces) {
        this.pieces = pieces;
    }

    public record TemplatePiece(StructureTemplate template, BlockPos corner, Rotation rotation) {
        public BoundingBox box() {
            Vec3i size = template.getSize();
            BlockPos far = StructureTemplate.transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1),
                    rotation, BlockPos.ZERO);
            return BoundingBox.fromCorners(corner, far.offset(corner));
        }
    }

    public boolean isValid() { return !pieces.isEmpty(); }

    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (TemplatePiece piece : pieces) {
            box = box == null ? piece.box() : box.encapsulate(piece.box());
        }
        if (box == null) {
            throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        }
        return box;
    }

    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox box, ChunkPos chunkPos) {
        for (TemplatePiece piece : pieces) {
            if (!piece.box().intersects(box)) {
                continue;
            }
            StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(piece.rotation())
                    .setBoundingBox(box).addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK)
                    .setIgnoreEntities(!box.isInside(piece.corner()));
            piece.template().placeInWorld(level, piece.corner(), piece.corner(), settings, random, 2);
        }
    }
}
