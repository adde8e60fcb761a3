/*
 * Exercises the maze's rules while a player lives in it. Everything runs on one TestGame
 * configured with a 1200-tick day, a 1200-tick night and separate inventories, and the player
 * enters the maze before any test runs. The tests share the world, the player and the maze clock,
 * so each one sets the phase and position it needs through the phase and moveTo helpers. The
 * corridor helper finds an open ring-1 column, and other helpers lay out pistons, eat food and run
 * spawn checks. One test replaces the shared game with a fresh one, and stop closes whichever game
 * is current.
 */
package net.talrizo.maze_escape.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Either;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.room.RoomPlanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MazeLifeTest {
    /**
     * Config lines given to the game: a 1200-tick day and a 1200-tick night, and inventories kept
     * apart between overworld and maze. The 1200, 1200 passed to vanillaDayTime and day below must
     * match these lengths.
     */
    static final String[] CONFIG = {"[cycle]", "dayLength = 1200", "nightLength = 1200",
            "[players]", "separateInventories = true"};
    /**
     * Not final: aWorldLeftAtNightGivesTheNextNoFirstNight assigns a new game to it.
     */
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start(CONFIG);
        game.run("/mazeescape enter");
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static MazeState state() {
        return game.world().state();
    }

    static void phase(boolean night) {
        // Runs a command only when the maze's phase differs from the one wanted, then ticks once
        // before the next check.
        if (state().isNight() != night) {
            game.run(night ? "/mazeescape night" : "/mazeescape day");
            game.tick(1);
        }
    }

    /** An open corridor column of ring 1, outside rooms. */
    static BlockPos corridor() {
        MazeWorld world = game.world();
        // Walks east from x 72 along z 5 to the first quiet corridor column outside any room,
        // returning y 41, the standing level above a floor at y 40. The loop ends only when such a
        // column is found.
        for (int x = 72; ; x++) {
            if (world.isQuietCorridor(x, 5) && world.roomAt(x, 5) == null) {
                return new BlockPos(x, 41, 5);
            }
        }
    }

    static void moveTo(BlockPos pos) {
        // Centres the player on the block in x and z, facing yaw 0 and pitch 0.
        game.player().teleportTo(game.maze(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
    }

    /** The maze clock ticks, and the day time its players see follows it, not the overworld's. */
    @Test
    void timeInTheMazeFollowsTheMazeClock() {
        phase(false);
        long clock = state().clock();
        game.tick(20);
        // The maze clock advances one per tick: after 20 ticks it reads clock + 20.
        assertEquals(clock + 20, state().clock());
        // The client's day time equals the maze state's conversion using the configured day and
        // night lengths.
        assertEquals(state().vanillaDayTime(1200, 1200), Minecraft.getInstance().level.getDayTime());
        game.run("/mazeescape night");
        game.tick(100);
        assertTrue(Minecraft.getInstance().level.isNight());
        // The client sees night while the overworld is still day, so the two clocks run
        // separately.
        assertTrue(game.server.overworld().isDay());
        assertEquals(state().vanillaDayTime(1200, 1200), Minecraft.getInstance().level.getDayTime());
    }

    /** Maze walls hold against breaking, placing, explosions and ender chests; the glade is buildable. */
    @Test
    void mazeIsProtectedOutsideTheGlade() {
        ServerLevel level = game.maze();
        ServerPlayer player = game.player();
        // The corridor's floor block at y 40.
        BlockPos floor = corridor().below();
        // Starts 8 blocks east and 3 blocks above the floor, then moves west until it reaches a
        // non-air block: the nearest wall on that side.
        BlockPos wall = floor.above(3).east(8);
        while (level.getBlockState(wall).isAir()) {
            wall = wall.west();
        }
        moveTo(floor.above());
        assertFalse(player.gameMode.destroyBlock(wall));
        // Named stone but holding grass blocks. Placing on the corridor floor must leave the block
        // above it empty.
        ItemStack stone = new ItemStack(Items.GRASS_BLOCK, 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, stone);
        player.gameMode.useItemOn(player, level, stone, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        assertTrue(level.getBlockState(floor.above()).isAir());
        level.setBlockAndUpdate(floor.above(), Blocks.ENDER_CHEST.defaultBlockState());
        // The output size is recorded before the use, so get(before) is the first message produced
        // by opening the ender chest.
        int before = game.server.output().size();
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor.above()), Direction.UP, floor.above(), false));
        assertTrue(game.server.output().get(before).contains("ender chest does not open"));
        level.removeBlock(floor.above(), false);
        // A power-4 TNT explosion at the wall leaves the wall standing.
        level.explode(null, wall.getX(), wall.getY(), wall.getZ(), 4, Level.ExplosionInteraction.TNT);
        assertFalse(level.getBlockState(wall).isAir());
        // the glade: placing and breaking work, explosions dig; creative players may break walls
        BlockPos glade = new BlockPos(30, 40, 30);
        player.gameMode.useItemOn(player, level, stone, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(glade), Direction.UP, glade, false));
        assertTrue(level.getBlockState(glade.above()).is(Blocks.GRASS_BLOCK));
        assertTrue(player.gameMode.destroyBlock(glade.above()));
        // A power-3 explosion at y 41 clears the glade floor block below it.
        level.explode(null, 30, 41, 30, 3, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(glade).isAir());
        // In creative mode the wall can be broken; survival mode is restored so the later tests
        // run under the usual rules.
        player.setGameMode(GameType.CREATIVE);
        assertTrue(player.gameMode.destroyBlock(wall));
        player.setGameMode(GameType.SURVIVAL);
    }

    /** A piston only moves blocks within buildable ground. */
    @Test
    void pistonsStayInBuildableGround() {
        // In a corridor, pushing up is refused. At -30, 42, -30 pushing up works. At 7, 41, 0
        // pushing west is refused.
        assertFalse(pistonPushes(corridor().above(), Direction.UP));
        assertTrue(pistonPushes(new BlockPos(-30, 42, -30), Direction.UP));
        assertFalse(pistonPushes(new BlockPos(7, 41, 0), Direction.WEST));
    }

    static boolean pistonPushes(BlockPos piston, Direction facing) {
        ServerLevel level = game.maze();
        // The layout along the facing: lever behind, then piston, then dirt, with the block two
        // ahead cleared first. The push counts as done if the dirt reaches that cleared block.
        level.setBlockAndUpdate(piston.relative(facing, 2), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(piston.relative(facing), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(piston, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, facing));
        BlockPos lever = piston.relative(facing.getOpposite());
        level.setBlockAndUpdate(lever, Blocks.LEVER.defaultBlockState());
        ServerPlayer player = game.player();
        // The result is read straight after the lever pull, with no tick in between.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(lever), Direction.UP, lever, false));
        boolean pushed = level.getBlockState(piston.relative(facing, 2)).is(Blocks.DIRT);
        // All four blocks are removed so the next call starts from an empty layout.
        for (BlockPos pos : List.of(lever, piston, piston.relative(facing), piston.relative(facing, 2))) {
            level.removeBlock(pos, false);
        }
        return pushed;
    }

    /** Pearls, chorus fruit and buckets are held in the corridors and work in the glade. */
    @Test
    void teleportsAndBucketsOnlyInTheGlade() {
        ServerLevel level = game.maze();
        ServerPlayer player = game.player();
        BlockPos corridor = corridor();
        // Pitch 90 looks straight down at the floor.
        player.teleportTo(level, corridor.getX() + 0.5, 41, corridor.getZ() + 0.5, 0, 90);
        ItemStack water = new ItemStack(Items.WATER_BUCKET);
        player.setItemInHand(InteractionHand.MAIN_HAND, water);
        // In the corridor, using the water bucket returns FAIL and the bucket stays full.
        assertEquals(InteractionResult.FAIL, player.gameMode.useItem(player, level, water, InteractionHand.MAIN_HAND));
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));
        eat(player, new ItemStack(Items.CHORUS_FRUIT));
        ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
        player.setItemInHand(InteractionHand.MAIN_HAND, pearl);
        player.gameMode.useItem(player, level, pearl, InteractionHand.MAIN_HAND);
        AABB around = new AABB(corridor).inflate(32);
        // One pearl exists right after the throw and none after 40 ticks, while the player's block
        // is unchanged: the pearl is gone without moving the player.
        assertEquals(1, level.getEntitiesOfClass(ThrownEnderpearl.class, around).size());
        game.tick(40);
        assertTrue(level.getEntitiesOfClass(ThrownEnderpearl.class, around).isEmpty());
        assertEquals(corridor, player.blockPosition());
        // A glade spot: here the water empties the bucket, and the chorus fruit moves the player
        // off block 30, 41, -30.
        player.teleportTo(level, 30.5, 41, -29.5, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, water);
        player.gameMode.useItem(player, level, water, InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        eat(player, new ItemStack(Items.CHORUS_FRUIT));
        assertFalse(new BlockPos(30, 41, -30).equals(player.blockPosition()));
    }

    /**
     * completeUsingItem finishes eating at once rather than waiting out the item's use time.
     */
    static void eat(ServerPlayer player, ItemStack food) {
        player.setItemInHand(InteractionHand.MAIN_HAND, food);
        player.gameMode.useItem(player, player.level(), food, InteractionHand.MAIN_HAND);
        player.completeUsingItem();
    }

    /** Natural spawns are refused in the glade and on wall tops, kept in corridors; farmland holds; climbers come
     *  back down. */
    @Test
    void spawnsFarmlandAndBounds() {
        ServerLevel level = game.maze();
        // Farmland is placed at the same spot in both the maze and the overworld, and a fall from
        // 10 blocks lands on it. It turns to dirt in the overworld but stays farmland in the maze.
        BlockPos farm = new BlockPos(-40, 40, 40);
        for (ServerLevel where : List.of(level, game.server.overworld())) {
            where.setBlockAndUpdate(farm, Blocks.FARMLAND.defaultBlockState());
            Blocks.FARMLAND.fallOn(where, where.getBlockState(farm), farm, game.player(), 10);
        }
        assertTrue(level.getBlockState(farm).is(Blocks.FARMLAND));
        assertTrue(game.server.overworld().getBlockState(farm).is(Blocks.DIRT));
        BlockPos corridor = corridor();
        // At 20, 41, 20 in the glade, spawner spawns go ahead and natural ones are cancelled. In
        // the corridor natural spawns go ahead; 50 blocks above it, at y 91, they are cancelled.
        assertFalse(spawnCancelled(level, new BlockPos(20, 41, 20), MobSpawnType.SPAWNER));
        assertTrue(spawnCancelled(level, new BlockPos(20, 41, 20), MobSpawnType.NATURAL));
        assertFalse(spawnCancelled(level, corridor, MobSpawnType.NATURAL));
        assertTrue(spawnCancelled(level, corridor.above(50), MobSpawnType.NATURAL));
        // A player placed 60 blocks above the corridor, at y 101, is back at y 41 after 5 ticks.
        moveTo(corridor.above(60));
        game.tick(5);
        assertEquals(41, game.player().getBlockY());
    }

    static boolean spawnCancelled(ServerLevel level, BlockPos pos, MobSpawnType type) {
        Husk husk = new Husk(EntityType.HUSK, level);
        husk.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        // Runs the finalize-spawn event hook on a husk that was never added to the level;
        // isSpawnCancelled then reports whether a handler refused the spawn.
        EventHooks.finalizeMobSpawn(husk, level, level.getCurrentDifficultyAt(pos), type, null);
        return husk.isSpawnCancelled();
    }

    /** Beds work in the glade at maze night only, and sleeping through sets the maze clock to dawn. */
    @Test
    void sleepFollowsTheMazeNight() {
        ServerPlayer player = game.player();
        BlockPos bed = new BlockPos(-20, 41, -20);
        // the maze clock decides, not the overworld's time the level would otherwise go by
        game.server.overworld().setDayTime(18000);
        phase(false);
        moveTo(bed);
        assertEquals(Player.BedSleepingProblem.NOT_POSSIBLE_NOW, player.startSleepInBed(bed).left().orElse(null));
        game.server.overworld().setDayTime(1000);
        phase(true);
        BlockPos outside = corridor();
        moveTo(outside);
        // A bed position in a corridor is refused as OTHER_PROBLEM.
        assertEquals(Player.BedSleepingProblem.OTHER_PROBLEM, player.startSleepInBed(outside).left().orElse(null));
        moveTo(bed);
        // The maze day number before sleeping. After 102 ticks the player is awake, it is maze day
        // and the day number has gone up by exactly one.
        long day = state().day(1200, 1200);
        Either<Player.BedSleepingProblem, Unit> slept = player.startSleepInBed(bed);
        assertTrue(slept.right().isPresent());
        game.tick(102);
        assertFalse(player.isSleeping());
        assertFalse(state().isNight());
        assertEquals(day + 1, state().day(1200, 1200));
    }

    /** Entering and leaving swaps the inventories, the maze respawn is its arrival and the way home is kept. */
    @Test
    void playersEnterLeaveAndRespawn() {
        // Starts from the overworld: paper is added there and the position is kept as home.
        game.run("/mazeescape leave");
        ServerPlayer player = game.player();
        assertEquals(Level.OVERWORLD, player.level().dimension());
        player.getInventory().add(new ItemStack(Items.PAPER));
        Vec3 home = player.position();
        game.run("/mazeescape enter");
        assertTrue(MazePlayers.isInMaze(player));
        // Entering swaps inventories, so the overworld paper is gone.
        assertFalse(player.getInventory().contains(new ItemStack(Items.PAPER)));
        player.getInventory().add(new ItemStack(Items.COMPASS));
        assertEquals(MazeDimensions.MAZE_LEVEL, player.getRespawnDimension());
        player.die(game.maze().damageSources().generic());
        // respawn returns a new player object; every later check uses respawned, not player.
        ServerPlayer respawned = game.server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        assertEquals(MazeDimensions.MAZE_LEVEL, respawned.level().dimension());
        assertTrue(MazePlayers.isInMaze(respawned));
        respawned.getInventory().add(new ItemStack(Items.NAME_TAG));
        game.run("/mazeescape leave");
        // Leaving returns the player to home and restores the overworld inventory (paper, no name
        // tag), with no respawn point kept in the overworld.
        assertEquals(home, respawned.position());
        assertTrue(respawned.getInventory().contains(new ItemStack(Items.PAPER)));
        assertFalse(respawned.getInventory().contains(new ItemStack(Items.NAME_TAG)));
        assertNull(respawned.getRespawnPosition());
        game.run("/mazeescape enter");
        // Entering again brings back the maze inventory, name tag included.
        assertTrue(respawned.getInventory().contains(new ItemStack(Items.NAME_TAG)));
    }

    /** Surviving a night in the rings and visiting a symbol room earn their advancements. */
    @Test
    void advancementsForNightAndRunes() {
        ServerPlayer player = game.player();
        // One tick in a corridor at night, then day by command; two ticks later FIRST_NIGHT is
        // done.
        phase(true);
        moveTo(corridor());
        game.tick(1);
        game.run("/mazeescape day");
        game.tick(2);
        assertTrue(MazeAdvancements.isDone(player, MazeAdvancements.FIRST_NIGHT));
        BlockPos symbol = RoomPlanner.symbolRoomCenter(game.world(), 0);
        assertFalse(MazeAdvancements.isDone(player, MazeAdvancements.FIRST_RUNE));
        moveTo(symbol);
        // After 20 ticks at the symbol room's centre FIRST_RUNE is done, while ALL_RUNES is not.
        game.tick(20);
        assertTrue(MazeAdvancements.isDone(player, MazeAdvancements.FIRST_RUNE));
        assertFalse(MazeAdvancements.isDone(player, MazeAdvancements.ALL_RUNES));
    }

    /** A world left at night gives the next world of the same session no first night at its first daytime tick. */
    @Test
    void aWorldLeftAtNightGivesTheNextNoFirstNight() {
        phase(true);
        moveTo(corridor());
        game.tick(1);
        // The shared game is stopped while the maze is at night and the player is in the rings.
        // The new game replaces the static field, so stop closes the new one.
        game.stop();
        game = TestGame.start(CONFIG);
        game.run("/mazeescape enter");
        // The new world starts in day, and a tick in a corridor does not award FIRST_NIGHT.
        assertFalse(state().isNight());
        moveTo(corridor());
        game.tick(1);
        assertFalse(MazeAdvancements.isDone(game.player(), MazeAdvancements.FIRST_NIGHT));
    }
}
