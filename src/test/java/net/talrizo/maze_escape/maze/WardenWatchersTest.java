/*
 * Tests the wardens tagged as watchers, the sculk infection their hits cause, and the compasses
 * that watchers and vault keys give. The single game is started with config overrides: a short day
 * and a very long night, an exit compass chance of 1.0 so every slain watcher drops one, 30-second
 * infection stages, and a spread chance of 1.0 per second. Setup enters the maze and moves the
 * player to the first x from 200 upward where isQuietCorridor holds at z 4, one tick before the
 * tests. Tests share that player and world. Watchers they spawn themselves with watcher() are
 * plain wardens given the tag.
 */
package net.talrizo.maze_escape.maze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.puzzle.Puzzles;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.registry.ModEffects;
import net.talrizo.maze_escape.world.MazeAdvancements;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WardenWatchersTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start("[cycle]", "dayLength = 1200", "nightLength = 24000",
                "[watchers]", "exitCompassChance = 1.0", "[infection]", "infectionStageSeconds = 30",
                "infectionSpreadChancePerSecond = 1.0");
        game.run("/mazeescape enter");
        MazeWorld world = game.world();
        // Scans east one block at a time from x 200 until isQuietCorridor(x, 4) holds.
        int x = 200;
        while (!world.isQuietCorridor(x, 4)) {
            x++;
        }
        // Y 41 is the floor level the tests here use throughout.
        game.player().teleportTo(game.maze(), x + 0.5, 41, 4.5, 0, 0);
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static List<? extends Warden> watchers() {
        // Counts every tagged warden in the maze level, wherever it stands.
        return game.maze().getEntities(EntityType.WARDEN, w -> w.getTags().contains(WardenWatchers.TAG));
    }

    /**
     * Spawns a plain warden at Y 41 and gives it the watcher tag, so code that looks for the tag
     * treats it as a watcher.
     */
    static Warden watcher(double x, double z) {
        Warden warden = EntityType.WARDEN.create(game.maze());
        warden.moveTo(x, 41, z, 0, 0);
        warden.addTag(WardenWatchers.TAG);
        game.maze().addFreshEntity(warden);
        return warden;
    }

    /** A watcher comes out near a player at night and digs back in by day; the glade sends it away. */
    @Test
    void watchersComeAtNightAndDigInByDay() {
        game.run("/mazeescape night");
        // Waits up to 8000 ticks, well inside the 24000-tick night, for the first watcher to
        // appear.
        for (int i = 0; i < 8000 && watchers().isEmpty(); i++) {
            game.tick(1);
        }
        assertEquals(1, watchers().size());
        Warden warden = watchers().get(0);
        // A watcher has 120 maximum health and comes out at least 19 blocks from the player.
        assertEquals(120, warden.getMaxHealth());
        assertTrue(warden.distanceTo(game.player()) >= 19);
        game.run("/mazeescape day");
        // By day a watcher is in the digging pose within 21 ticks and removed within a further
        // 100.
        game.tick(21);
        assertTrue(warden.hasPose(Pose.DIGGING));
        game.tick(100);
        assertTrue(warden.isRemoved());
        // One spawned at (10.5, 10.5) is sent away within 20 ticks.
        Warden inGlade = watcher(10.5, 10.5);
        game.tick(20);
        assertTrue(inGlade.isRemoved());
    }

    /** A slain watcher drops a symbol compass and (by config) an exit compass. */
    @Test
    void slainWatcherDropsCompasses() {
        ServerPlayer player = game.player();
        Warden warden = watcher(player.getX(), player.getZ());
        // Killed by a player attack. Drops are read at once within 2 blocks of the body: exactly
        // two, both compass items.
        warden.die(player.damageSources().playerAttack(player));
        List<ItemEntity> drops = game.maze().getEntitiesOfClass(ItemEntity.class,
                new AABB(warden.blockPosition()).inflate(2));
        assertEquals(2, drops.size());
        assertTrue(drops.stream().allMatch(drop -> drop.getItem().is(Items.COMPASS)));
    }

    /** Watcher hits infect, the infection grows with time and spreads to players close by; milk fails, a golden
     *  apple cures. */
    @Test
    void sculkInfectionGrowsAndIsCured() {
        ServerLevel level = game.maze();
        ServerPlayer player = game.player();
        player.removeEffect(ModEffects.SCULK_INFECTION);
        // An untagged warden is used as a control: its hit must not infect.
        Warden plain = EntityType.WARDEN.create(level);
        player.hurt(level.damageSources().mobAttack(plain), 1);
        assertFalse(player.hasEffect(ModEffects.SCULK_INFECTION));
        Warden warden = watcher(player.getX(), player.getZ() + 3);
        // Resets the damage cooldown from the first hit so the second one counts.
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().mobAttack(warden), 1);
        // The first stage is amplifier 0. 600 ticks is 30 seconds at 20 ticks per second, one
        // stage length, so the amplifier reaches 1 and slowness is added.
        assertEquals(0, player.getEffect(ModEffects.SCULK_INFECTION).getAmplifier());
        game.tick(600);
        assertEquals(1, player.getEffect(ModEffects.SCULK_INFECTION).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // A second player standing one block away is infected at amplifier 0 within 20 ticks. It
        // is then moved to the overworld so it plays no further part.
        ServerPlayer other = game.server.joinPlayer("Other");
        other.teleportTo(level, player.getX() + 1, player.getY(), player.getZ(), 0, 0);
        game.tick(20);
        assertEquals(0, other.getEffect(ModEffects.SCULK_INFECTION).getAmplifier());
        other.teleportTo(game.server.overworld(), 0, 100, 0, 0, 0);
        // After the milk the infection remains; after the golden apple it is gone and the
        // "maze/cured" advancement is granted.
        eat(player, new ItemStack(Items.MILK_BUCKET));
        assertTrue(player.hasEffect(ModEffects.SCULK_INFECTION));
        eat(player, new ItemStack(Items.GOLDEN_APPLE));
        assertFalse(player.hasEffect(ModEffects.SCULK_INFECTION));
        assertTrue(MazeAdvancements.isDone(player, "maze/cured"));
        warden.discard();
    }

    /**
     * useItem starts eating and completeUsingItem finishes it at once, with no wait for the use
     * duration.
     */
    static void eat(ServerPlayer player, ItemStack food) {
        player.setItemInHand(InteractionHand.MAIN_HAND, food);
        player.gameMode.useItem(player, player.level(), food, InteractionHand.MAIN_HAND);
        player.completeUsingItem();
    }

    static BlockPos target(ItemStack compass) {
        // Reads the lodestone tracker's target. It throws if the compass has no target.
        return compass.get(DataComponents.LODESTONE_TRACKER).target().get().pos();
    }

    /** A symbol compass aims at its district's gate, and at the court once inside the district. */
    @Test
    void symbolCompassAimsAtGateOrCourt() {
        ServerPlayer player = game.player();
        MazeWorld world = game.world();
        player.getInventory().clearContent();
        player.getInventory().add(MazeCompasses.symbol(world, 0));
        // add chooses the slot, so the compass is found by scanning.
        int slot = 0;
        while (!player.getInventory().getItem(slot).is(Items.COMPASS)) {
            slot++;
        }
        ItemStack compass = player.getInventory().getItem(slot);
        BlockPos marker = Districts.marker(0);
        assertEquals(marker, target(compass));
        // 40 blocks north of district 0's marker counts as inside the district.
        BlockPos inside = marker.north(40);
        player.teleportTo(game.maze(), inside.getX() + 0.5, 41, inside.getZ() + 0.5, 0, 0);
        game.tick(20);
        MazeRoom court = TimedWalls.court(world, 0);
        // The court's centre is its min corner plus half the footprint in x and z. A footprint of
        // 15 gives half 7, so centre = minX + 7, minZ + 7.
        int half = court.footprint() / 2;
        assertEquals(new BlockPos(court.worldMinX() + half, 41, court.worldMinZ() + half), target(compass));
        // Back at the marker, the compass aims at the gate again.
        player.teleportTo(game.maze(), marker.getX() + 0.5, 41, marker.getZ() + 0.5, 0, 0);
        game.tick(20);
        assertEquals(marker, target(compass));
    }

    /** Carrying a vault key gives that district's vault compass once. */
    @Test
    void vaultKeyGivesItsCompassOnce() {
        ServerPlayer player = game.player();
        player.getInventory().clearContent();
        ItemStack key = new ItemStack(Items.PAPER);
        CompoundTag tag = new CompoundTag();
        // A paper carrying Puzzles.KEY_TAG = 3 in its custom data serves as the vault key.
        tag.putInt(Puzzles.KEY_TAG, 3);
        key.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        player.getInventory().add(key);
        // One compass appears within 40 ticks, and 40 more ticks must not add a second.
        game.tick(40);
        assertEquals(1, player.getInventory().countItem(Items.COMPASS));
        game.tick(40);
        assertEquals(1, player.getInventory().countItem(Items.COMPASS));
    }
}
