// Stand-in for Minecraft's VoxelShape (the game can't be had here): a union of boxes in block-local coordinates (0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x0 = 1e9, y0 = 1e9, z0 = 1e9, x1 = -1e9, y1 = -1e9, z1 = -1e9;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.minX); y0 = Math.min(y0, b.minY); z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX); y1 = Math.max(y1, b.maxY); z1 = Math.max(z1, b.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** Stand-in helper: one box fills the whole block. */
    public boolean isFullBlock() {
        for (AABB b : boxes) if (b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1) return true;
        return false;
    }

    /** Stand-in helper: one box covers the whole face of the block on that side. */
    public boolean coversFace(Direction face) {
        for (AABB b : boxes) {
            boolean touches = switch (face) {
                case DOWN -> b.minY <= 0; case UP -> b.maxY >= 1; case NORTH -> b.minZ <= 0;
                case SOUTH -> b.maxZ >= 1; case WEST -> b.minX <= 0; case EAST -> b.maxX >= 1;
            };
            boolean full = (face.getAxis() == Direction.Axis.X || (b.minX <= 0 && b.maxX >= 1))
                    && (face.getAxis() == Direction.Axis.Y || (b.minY <= 0 && b.maxY >= 1))
                    && (face.getAxis() == Direction.Axis.Z || (b.minZ <= 0 && b.maxZ >= 1));
            if (touches && full) return true;
        }
        return false;
    }
}
