/*
 * Runs its own game, which the finally block stops even when an assertion fails. It checks village
 * spawning inside a box that spans y 30 to 60 over the room's footprint, first with the player far
 * off and then with the player at the room's centre.
 */
package net.talrizo.maze_escape.maze.room;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.RoomType;
import org.junit.jupiter.api.Test;

class VillagePopulatorTest {
    /** A village room gets four villagers and a cat once, when a player comes near. */
    @Test
    void villageIsPopulatedOnceWhenAPlayerComesNear() {
        TestGame game = TestGame.start();
        try {
            game.run("/mazeescape enter");
            ServerLevel level = game.maze();
            MazeRoom village = game.world().history(0, 1).rooms().stream()
                    .filter(room -> room.type() == RoomType.VILLAGE).findFirst().orElseThrow();
            // worldMax coordinates name the last block, so +1 makes the box cover that block
            // whole.
            AABB area = new AABB(village.worldMinX(), 30, village.worldMinZ(),
                    village.worldMaxX() + 1, 60, village.worldMaxZ() + 1);
            // The player waits 30.5 blocks west and north of the room's minimum corner, and after
            // 80 ticks the box must hold no entity at all.
            game.player().teleportTo(level, village.worldMinX() - 30.5, 41, village.worldMinZ() - 30.5, 0, 0);
            game.tick(80);
            assertTrue(level.getEntitiesOfClass(Entity.class, area).isEmpty());
            // A footprint of 21 puts the player 10.5 blocks in on each axis, the middle of the
            // room.
            double center = village.footprint() / 2.0;
            game.player().teleportTo(level, village.worldMinX() + center, 41, village.worldMinZ() + center, 0, 0);
            game.tick(40);
            assertEquals(4, level.getEntitiesOfClass(Entity.class, area, e -> e.getType() == EntityType.VILLAGER)
                    .size());
            assertEquals(1, level.getEntitiesOfClass(Entity.class, area, e -> e.getType() == EntityType.CAT).size());
            assertTrue(game.world().state().isVillagePopulated(village.key()));
            game.tick(80);
            // The player stands inside the box too, so six is the four villagers, the cat and the
            // player. Still six after 80 more ticks means nothing was spawned a second time.
            assertEquals(6, level.getEntitiesOfClass(Entity.class, area).size());
        } finally {
            game.stop();
        }
    }
}
