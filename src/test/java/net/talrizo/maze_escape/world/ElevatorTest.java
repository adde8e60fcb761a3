/*
 * Runs the spawn elevator from start to finish in one game. After the first tick the test scans
 * the elevator structure's bounding box for its lever. It then pulls the lever by simulated block
 * use, first from outside the cabin and then from inside it. Finally it checks the ride's timing,
 * the arrival at the maze state's arrival point and the return to the same cabin spot through the
 * leave command. The game is started and stopped within this one test, so the elevator is placed
 * in a fresh world.
 */
package net.talrizo.maze_escape.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import org.junit.jupiter.api.Test;

/** The spawn elevator: placed from its structure near spawn, its lever rides the cabin into the maze. */
class ElevatorTest {

    @Test
    void theLeverRidesEveryoneInTheCabinIntoTheMaze() {
        TestGame game = TestGame.start();
        try {
            game.tick(1);
            ServerPlayer player = game.player();
            ServerLevel overworld = game.server.overworld();
            BoundingBox box = SpawnElevator.box(overworld);
            assertNotNull(box, "placed on the first tick");
            // Every block in the box is scanned; if there are several levers, the last one in x,
            // y, z order is kept.
            BlockPos lever = null;
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    for (int z = box.minZ(); z <= box.maxZ(); z++) {
                        if (overworld.getBlockState(new BlockPos(x, y, z)).is(Blocks.LEVER)) {
                            lever = new BlockPos(x, y, z);
                        }
                    }
                }
            }
            assertNotNull(lever, "the structure's lever");
            // One hit result, aimed at the lever's top face, is reused for every pull below.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(lever), Direction.UP, lever, false);

            // Outside the cabin the lever moves nobody.
            player.teleportTo(overworld, lever.getX() + 0.5, lever.getY(), box.minZ() - 1.5, 0, 0);
            player.gameMode.useItemOn(player, overworld, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            // 80 ticks is longer than the 70-tick ride, so a ride started by this pull would
            // already have finished.
            game.tick(80);
            assertEquals(overworld, player.serverLevel());

            // Half a block north of the lever's column. This position is kept to check the return
            // through leave at the end.
            Vec3 cabin = new Vec3(lever.getX() + 0.5, lever.getY(), lever.getZ() - 0.5);
            player.teleportTo(overworld, cabin.x, cabin.y, cabin.z, 0, 0);
            player.gameMode.useItemOn(player, overworld, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            assertTrue(player.hasEffect(MobEffects.BLINDNESS));
            // 35 ticks into the ride, the lever is pulled a second time.
            game.tick(35);
            player.gameMode.useItemOn(player, overworld, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            // 35 + 34 = 69 ticks: the player is still in the overworld. Had the second pull
            // restarted the ride, the ride would not end on the next tick, which the following
            // assertions check.
            game.tick(34);
            assertEquals(overworld, player.serverLevel(), "the ride takes 70 ticks, a second pull does not restart it");
            game.tick(1);
            assertEquals(game.maze(), player.serverLevel());
            assertEquals(game.world().state().arrival(), player.blockPosition(), "arrived in the box");
            assertFalse(player.hasEffect(MobEffects.BLINDNESS));

            game.run("/mazeescape leave");
            assertEquals(overworld, player.serverLevel());
            // Exact Vec3 equality: the player comes back to the very position it had when the ride
            // began.
            assertEquals(cabin, player.position(), "back in the cabin it left from");
        } finally {
            game.stop();
        }
    }
}
