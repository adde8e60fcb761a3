/*
 * Describes a wall slide between two neighbouring cells; reversed swaps the two ends, and the path
 * cell takes the lower index along the band's axis.
 */
package net.talrizo.maze_escape.maze.shift;

public record WallMove(boolean westBand, int fromX, int fromZ, int toX, int toZ) {

    public WallMove reversed() {
        return new WallMove(westBand, toX, toZ, fromX, fromZ);
    }

    public int pathCellX() {
        return westBand ? Math.min(fromX, toX) : fromX;
    }

    public int pathCellZ() {
        return westBand ? fromZ : Math.min(fromZ, toZ);
    }
}
