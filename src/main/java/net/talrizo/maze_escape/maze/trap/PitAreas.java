/*
 * Resolves the pit area under a column. Inside a room, a pit column maps to the room's whole
 * interior shrunk by one block (interiorSize 9 gives worldMin+4 to worldMin+10), and any other
 * room column gives null; outside rooms CorridorPits decides.
 */
package net.talrizo.maze_escape.maze.trap;

import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

public final class PitAreas {

    private PitAreas() {
    }

    public static PitArea at(MazeWorld world, int x, int z) {
        MazeRoom room = world.roomAt(x, z);
        if (room != null) {
            if (!RoomRenderer.isPitColumn(room, x, z)) {
                return null;
            }
            int minX = room.worldMinX() + 3 + 1;
            int minZ = room.worldMinZ() + 3 + 1;
            int maxX = room.worldMinX() + 3 + room.interiorSize() - 2;
            int maxZ = room.worldMinZ() + 3 + room.interiorSize() - 2;
            return PitArea.of(minX, minZ, maxX, maxZ);
        }
        return CorridorPits.at(world, x, z);
    }
}
