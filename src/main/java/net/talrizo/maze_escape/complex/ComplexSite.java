/*
 * Locates the complex in a MazeWorld: of copies the center X and Z from the Scorch's complex
 * layout, and gate reads that layout's gate front anew on each call.
 */
package net.talrizo.maze_escape.complex;

import net.minecraft.core.BlockPos;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * Lage des Komplexes, abgeleitet aus dem Layout des Scorch.
 */
public record ComplexSite(int centerX, int centerZ) {
    public static ComplexSite of(MazeWorld world) {
        ComplexLayout complex = world.scorch().complex();
        return new ComplexSite(complex.centerX(), complex.centerZ());
    }

    public BlockPos gate(MazeWorld world) {
        return world.scorch().complex().gateFront();
    }
}
