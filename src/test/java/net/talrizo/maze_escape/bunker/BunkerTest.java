/*
 * Shares one game across all tests, set up once: the player is sent to bunker 1 by command and
 * ticked so that it is built on approach. Each test first moves the player with goTo to the part
 * it checks instead of relying on where another test left them, but world changes such as cleared
 * spawners, the dead warden or the pulled lever stay for any test that runs later. Output checks
 * take a mark of the server's output size and read only the lines printed after it, so text from
 * earlier tests cannot satisfy them.
 */
package net.talrizo.maze_escape.bunker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.scorch.ScorchIntel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bunker 1 is built on approach in one game; each test walks into the part it needs. */
class BunkerTest {
    static TestGame game;
    static ServerLevel maze;
    static ServerPlayer player;
    static BunkerSite site;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.run("/mazeescape bunker tp 1");
        // 41 ticks pass before anything is checked, giving the build on approach time to run.
        game.tick(41);
        maze = game.maze();
        player = game.player();
        // Commands and messages count bunkers from 1, while site and progress indexes count from
        // 0, so bunker 1 is index 0.
        site = BunkerSite.of(game.world(), 0);
        // The held item that use and the datapad loop set replaces whatever is in hotbar slot 8.
        player.getInventory().selected = 8;
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Locks the output list while copying the lines from mark onward, as TestGame.run does.
     */
    static String since(int mark) {
        List<String> out = game.server.output();
        synchronized (out) {
            return String.join("\n", out.subList(mark, out.size()));
        }
    }

    /**
     * Places the player at the centre of block column (x, z) in bunker-local coordinates, one
     * block above the floor of the given level.
     */
    static void goTo(int x, int level, int z) {
        BlockPos pos = site.local(x, site.floor(level) + 1, z);
        player.teleportTo(maze, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0F, 0F);
    }

    static void use(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, maze, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void builtOnApproachAndCompassesFromTheDesertThenDatapads() {
        assertTrue(BunkerProgress.get(maze, 0).isBuilt());
        assertFalse(BunkerProgress.get(maze, 1).isBuilt(), "bunker 2 is far away");
        assertTrue(maze.getBlockState(site.lever()).is(Blocks.LEVER));
        assertTrue(maze.getBlockState(site.spawnerPos(BunkerLayout.SPAWNERS.get(0))).is(Blocks.TRIAL_SPAWNER));
        // The compass is found by its hover name alone.
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.getHoverName().getString().equals("Bunker Compass 1")));
        goTo(31, 1, 20);
        int mark = game.server.output().size();
        // The three uses together must mention bunker 2, bunker 3 and a supply depot; the check is
        // on their combined output only.
        for (int i = 0; i < 3; i++) {
            ItemStack pad = ScorchIntel.datapad();
            player.setItemInHand(InteractionHand.MAIN_HAND, pad);
            player.gameMode.useItem(player, maze, pad, InteractionHand.MAIN_HAND);
        }
        String out = since(mark);
        assertTrue(out.contains("bunker 2") && out.contains("bunker 3") && out.contains("supply depot"), out);
    }

    @Test
    void gateShutWithHintUntilItsSpawnersAreCleared() {
        BunkerLayout.Gate gate = BunkerLayout.GATES.get(0);
        goTo(31, 1, 51);
        int mark = game.server.output().size();
        game.tick(20);
        // Five spawners guard this gate: indexes 0, 1 and 3 are reached from (18, 50) and 2 and 4
        // from (45, 50).
        assertTrue(since(mark).contains("This gate is locked: 5 spawners left."));
        BlockPos door = site.local(31, site.floor(1) + 2, gate.z());
        assertFalse(maze.getBlockState(door).isAir());
        for (int[] spot : new int[][] {{18, 50}, {45, 50}}) {
            goTo(spot[0], 1, spot[1]);
            // Up to 600 ticks at each spot; every tick kills each mob within 40 blocks, so the
            // spawners there can run through their waves until done reports them all finished.
            for (int t = 0; t < 600 && !done(spot[0] < 30 ? new int[] {0, 1, 3} : new int[] {2, 4}); t++) {
                game.tick(1);
                for (Mob mob : maze.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(40))) {
                    mob.kill();
                }
            }
        }
        goTo(31, 1, 51);
        mark = game.server.output().size();
        game.tick(20);
        assertTrue(maze.getBlockState(door).isAir());
        assertTrue(since(mark).contains("The gate opens."), since(mark));
    }

    /**
     * Relies on the enum's order: any state at or past WAITING_FOR_REWARD_EJECTION counts as
     * cleared.
     */
    static boolean done(int[] spawners) {
        for (int i : spawners) {
            TrialSpawnerState state = maze.getBlockState(site.spawnerPos(BunkerLayout.SPAWNERS.get(i))).getValue(TrialSpawnerBlock.STATE);
            if (state.ordinal() < TrialSpawnerState.WAITING_FOR_REWARD_EJECTION.ordinal()) return false;
        }
        return true;
    }

    @Test
    void reactorWardenSpawnsOnEntryAndItsDeathOpensTheLastGate() {
        goTo(31, 3, 209);
        int mark = game.server.output().size();
        game.tick(21);
        assertTrue(since(mark).contains("This gate opens when the reactor warden is dead."));
        // The reactor room on level 3, from corner (0, 180) at floor height to (63, 226) twelve
        // blocks up, in local coordinates.
        AABB room = new AABB(site.local(0, site.floor(3), 180).getCenter(), site.local(63, site.floor(3) + 12, 226).getCenter());
        List<Warden> bosses = maze.getEntitiesOfClass(Warden.class, room);
        assertEquals(1, bosses.size());
        // Twenty more ticks with the player still inside must not spawn a second warden.
        game.tick(20);
        assertEquals(1, maze.getEntitiesOfClass(Warden.class, room).size(), "no second boss");
        assertEquals(300F, bosses.get(0).getMaxHealth());
        mark = game.server.output().size();
        // 1000 damage is more than the 300 maximum health, so one hit kills it, credited to the
        // player.
        bosses.get(0).hurt(maze.damageSources().playerAttack(player), 1000F);
        assertTrue(BunkerProgress.get(maze, 0).isBossDefeated());
        assertTrue(maze.getEntitiesOfClass(ItemEntity.class, room).stream()
                .anyMatch(e -> e.getItem().is(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE)));
        game.tick(40);
        assertTrue(since(mark).contains("[Meltdown]"), since(mark));
        // The boss gate at z 212 must be open 40 ticks after the kill.
        assertTrue(maze.getBlockState(site.local(31, site.floor(3) + 2, 212)).isAir(), "boss gate open");
        assertTrue(maze.getEntitiesOfClass(Warden.class, room).stream().noneMatch(Warden::isAlive), "not spawned again");
    }

    @Test
    void lockedUntilTheLeverWhichGivesOneCoreAndSneakSendsHome() {
        BlockPos lever = site.lever();
        BlockPos floor = lever.below(2);
        goTo(31, 3, 214);
        // While the bunker is locked, the floor under the lever cannot be broken and only light
        // sources, such as a torch, can be placed.
        assertFalse(player.gameMode.destroyBlock(floor));
        use(floor.east(2), new ItemStack(Blocks.COBBLESTONE));
        assertTrue(maze.getBlockState(floor.east(2).above()).isAir(), "no placing");
        use(floor.east(2), new ItemStack(Blocks.TORCH));
        assertTrue(maze.getBlockState(floor.east(2).above()).is(Blocks.TORCH), "lights are exempt");
        assertTrue(player.gameMode.destroyBlock(floor.east(2).above()));
        BlockState before = maze.getBlockState(floor);
        // An explosion of power 4 two blocks south of the lever must leave the floor below it
        // unchanged.
        maze.explode(null, lever.getX(), lever.getY(), lever.getZ() + 2, 4F, Level.ExplosionInteraction.TNT);
        assertEquals(before, maze.getBlockState(floor), "blasts spare the bunker");

        int mark = game.server.output().size();
        // Two uses toggle the lever on and back off; the unlock message must appear once and only
        // one core with index 1 must be handed out.
        use(lever, ItemStack.EMPTY);
        use(lever, ItemStack.EMPTY);
        String out = since(mark);
        assertFalse(maze.getBlockState(lever).getValue(LeverBlock.POWERED));
        // Splitting on the message yields one more piece than the times it appears.
        assertEquals(1, out.split("The bunker is unlocked").length - 1, out);
        assertEquals(1, player.getInventory().items.stream().filter(s -> Bunker.coreIndex(s) == 1).count());
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.getHoverName().getString().equals("Complex Compass")));
        assertTrue(out.contains("Sneak and use the lever"), out);
        assertTrue(player.gameMode.destroyBlock(floor), "unlocked bunkers are open to building");

        // Using the lever while sneaking sends the player back to the overworld with a Home title.
        player.setShiftKeyDown(true);
        use(lever, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertTrue(since(mark).contains("[title] Home"));
    }
}
