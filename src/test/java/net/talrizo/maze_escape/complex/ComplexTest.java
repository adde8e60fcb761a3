/*
 * Plays through the scorch complex in one TestGame. Setup teleports the player to the gate front
 * and ticks before any test reads blocks. Tests move the player with goTo and act through use,
 * which puts a stack in the main hand and right-clicks a block through the server's game mode, so
 * the mod's block-use handling runs as for a real click. mark and since cut out the chat lines
 * printed in between. Gates, vaults and bosses stay changed for later tests. The finale takes the
 * highest possible order so it runs after the rest, because it needs every wing open and ends with
 * the player leaving the maze.
 */
package net.talrizo.maze_escape.complex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.scorch.ScorchIntel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The complex in one game: the player is teleported to the gate first, then to each part; the finale last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComplexTest {
    /**
     * Filled in by start and shared by every test.
     */
    static TestGame game;
    static ServerLevel maze;
    static ServerPlayer player;
    static ComplexLayout layout;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        // Everything later is relative to the gate front, so the player is sent there first.
        game.run("/mazeescape complex tp");
        game.tick(21);
        maze = game.maze();
        player = game.player();
        layout = game.world().scorch().complex();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static int mark() {
        // The number of output lines so far. Lines printed later sit at this index and above,
        // which is what since reads.
        return game.server.output().size();
    }

    /**
     * Returns an empty string if nothing was printed after mark.
     */
    static String since(int mark) {
        List<String> out = game.server.output();
        // Holds the list's own lock while the tail is sliced and joined.
        synchronized (out) {
            return String.join("\n", out.subList(mark, out.size()));
        }
    }

    static void goTo(BlockPos pos) {
        // Centred on the block in x and z, at the block's own Y, with yaw and pitch 0.
        player.teleportTo(maze, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0F, 0F);
    }

    /**
     * Returns the server output printed during this one use, so each assertion sees only that
     * click's replies.
     */
    static String use(BlockPos pos, ItemStack stack) {
        int mark = mark();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the top face at the block's centre, as if the player clicked the block
        // from above.
        player.gameMode.useItemOn(player, maze, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return since(mark);
    }

    /**
     * Builds an access core the way the socket reads it: a nether star carrying Bunker.CORE_TAG as
     * an int in its custom data.
     */
    static ItemStack core(int number) {
        ItemStack core = new ItemStack(Items.NETHER_STAR);
        CompoundTag tag = new CompoundTag();
        tag.putInt(Bunker.CORE_TAG, number);
        core.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return core;
    }

    static boolean gateStanding(int y) {
        // True if any column of the complex gate is solid at height y. False means that whole
        // layer of the gate is open.
        return layout.gateColumns().stream().anyMatch(c -> !maze.getBlockState(new BlockPos(c[0], y, c[1])).isAir());
    }

    @Test
    void generatedWithWallGateSocketsLocksAndHqTower() {
        // Heights 50 and 80 sample a low and a high layer of the gate.
        assertTrue(gateStanding(50) && gateStanding(80));
        layout.sockets().forEach(p -> assertTrue(maze.getBlockState(p).is(Blocks.TINTED_GLASS)));
        layout.keyLocks().forEach(p -> assertTrue(maze.getBlockState(p).is(Blocks.LODESTONE)));
        // Three wings, indices 0 to 2. Each has a crafter as its reader and a solid vault door,
        // checked at entry 4 of the door's block list.
        for (int gate = 0; gate < 3; gate++) {
            assertTrue(maze.getBlockState(ComplexHQ.reader(layout, gate)).is(Blocks.CRAFTER), "reader " + gate);
            assertFalse(maze.getBlockState(ComplexHQ.vaultDoor(layout, gate).get(4)).isAir(), "vault " + gate);
        }
        assertFalse(maze.getBlockState(ComplexHQ.local(layout, 40, ComplexHQ.floorY(ComplexHQ.CROWN_FLOOR), 46)).isAir());
    }

    @Test
    void gateTakesCoresInTheirSocketsAndKeysInTheirLocksThenOpensLayerByLayer() {
        goTo(layout.gateFront().above());
        List<BlockPos> sockets = layout.sockets(), locks = layout.keyLocks();
        // Socket index i takes only core i + 1, so core 2 in socket 0 is refused by number.
        assertTrue(use(sockets.get(0), core(2)).contains("This socket needs access core 1."));
        assertTrue(use(sockets.get(0), core(1)).contains("Complex gate: 1/3 cores, 0/3 keys."));
        assertTrue(maze.getBlockState(sockets.get(0)).is(Blocks.BEACON));
        // An accepted core is taken out of the hand, and the socket becomes a beacon.
        assertTrue(player.getMainHandItem().isEmpty(), "the core is used up");
        assertTrue(use(sockets.get(0), core(1)).contains("Socket 1 is already filled."));
        // Lock index 1 wants gate key 2, so key 1 is refused.
        assertTrue(use(locks.get(1), ScorchIntel.gateKey(1)).contains("This lock needs gate key 2."));
        // Keys 1 to 3 go into locks 0 to 2. Replies are ignored; only the repeat check after the
        // loop is asserted.
        for (int i = 0; i < 3; i++) {
            use(locks.get(i), ScorchIntel.gateKey(i + 1));
        }
        assertTrue(use(locks.get(0), ScorchIntel.gateKey(1)).contains("Key lock 1 is already filled."));
        use(sockets.get(1), core(2));
        // All three keys and two cores are not enough; the gate opens only when the third core
        // goes in.
        assertFalse(ComplexState.get(maze).isGateOpen());
        assertTrue(use(sockets.get(2), core(3)).contains("The complex gate is opening!"));
        game.tick(30);
        // After 30 ticks the layer at 46 is gone while 80 still stands. After 150 ticks in all the
        // top layer is cleared too.
        assertFalse(gateStanding(46));
        assertTrue(gateStanding(80), "opens from the bottom up");
        game.tick(120);
        assertFalse(gateStanding(80));
    }

    @Test
    void protectedAgainstBreakingPlacingAndBlasts() {
        // The ground block directly under the spot where "tp hq" lands.
        BlockPos ground = ComplexHQ.local(layout, 40, 43, -6);
        goTo(ground.above());
        BlockState before = maze.getBlockState(ground);
        assertFalse(before.isAir());
        // destroyBlock reports false, and the block must still match its earlier state at the end.
        assertFalse(player.gameMode.destroyBlock(ground));
        // Placing cobblestone on the top face must leave the space above as air.
        use(ground, new ItemStack(Blocks.COBBLESTONE));
        assertTrue(maze.getBlockState(ground.above()).isAir());
        // A TNT-strength explosion (power 4) one block above the ground block must leave its state
        // unchanged.
        maze.explode(null, ground.getX(), ground.getY() + 1, ground.getZ(), 4F, Level.ExplosionInteraction.TNT);
        assertEquals(before, maze.getBlockState(ground));
    }

    static List<Mob> tagged(String tag, AABB box) {
        // Only living mobs carrying the tag count, so a dead boss still in the world does not.
        return maze.getEntitiesOfClass(Mob.class, box, mob -> mob.isAlive() && mob.getTags().contains(tag));
    }

    @Test
    void wingBossOpensItsVaultAndReaderTakesOnlyItsKeycardAfterwards() {
        BlockPos reader = ComplexHQ.reader(layout, 0);
        // Six blocks north of the wing-0 boss centre. The 20 ticks let the boss appear.
        goTo(ComplexHQ.bossCenter(layout, 0).north(6));
        game.tick(20);
        // Searches 48 blocks out horizontally and 4 vertically around the reader.
        AABB hall = new AABB(reader).inflate(48, 4, 48);
        List<Mob> bosses = tagged(ComplexBosses.TAG, hall);
        assertEquals(1, bosses.size());
        assertEquals(250F, bosses.get(0).getMaxHealth());
        // The reader refuses even the right keycard while the wing's boss lives.
        assertTrue(use(reader, ComplexKeys.keycard(1)).contains("The guardian of this wing still lives."));
        int mark = mark();
        // 1000 damage is far above the 250 maximum health, so one hit kills. The defeat message is
        // printed at once.
        bosses.get(0).hurt(maze.damageSources().playerAttack(player), 1000F);
        assertTrue(since(mark).contains("The Preparator has been defeated!"));
        List<BlockPos> vault = ComplexHQ.vaultDoor(layout, 0);
        // The vault opens over ticks; after 20 it must be all air, and no new boss may have
        // spawned.
        game.tick(20);
        assertTrue(vault.stream().allMatch(p -> maze.getBlockState(p).isAir()), "vault open");
        assertTrue(tagged(ComplexBosses.TAG, hall).isEmpty(), "no new boss");
        // Wing 0's reader takes only a level 1 keycard. Level 2 is refused.
        assertTrue(use(reader, ComplexKeys.keycard(2)).contains("This reader needs a level 1 keycard."));
        assertTrue(use(reader, ComplexKeys.keycard(1)).contains("Keycard accepted. The gate opens."));
        assertTrue(player.getMainHandItem().isEmpty());
        // The accepted card is consumed, and 15 ticks later every block of HQ gate 0 is air.
        game.tick(15);
        assertTrue(ComplexHQ.gateBlocks(layout, 0).stream().allMatch(p -> maze.getBlockState(p).isAir()), "HQ gate open");
        assertTrue(use(reader, ComplexKeys.keycard(1)).contains("This gate is already open."));
    }

    /** A vault that a restart left open to below its top layer, with no opening in memory, is cleared to the top. */
    @Test
    void vaultHalfClearedBeforeARestartIsClearedToTheTop() {
        List<BlockPos> door = ComplexHQ.vaultDoor(layout, 1);
        int top = door.stream().mapToInt(BlockPos::getY).max().getAsInt();
        // Sets the vault-open flag directly, so no opening is running. Then every layer below the
        // top is cleared by hand with flag 2 (update clients, no neighbour updates). That is the
        // state a restart mid-opening would leave. Within 120 ticks the remaining top layer must
        // be cleared as well.
        ComplexState.get(maze).openVault(1);
        door.stream().filter(p -> p.getY() < top).forEach(p -> maze.setBlock(p, Blocks.AIR.defaultBlockState(), 2));
        game.tick(120);
        assertTrue(door.stream().allMatch(p -> maze.getBlockState(p).isAir()), "vault cleared to the top");
    }

    @Test
    void guardsComeToPlayersInTheCityAndMobsToHqFloors() {
        // 150 blocks east of the complex centre at Y 45 is checked as city ground where guards
        // come to the player.
        goTo(new BlockPos(layout.centerX() + 150, 45, layout.centerZ()));
        AABB around = player.getBoundingBox().inflate(64);
        // Waits up to 10 rounds of 100 ticks, stopping early once a guard is found inside 64
        // blocks.
        for (int i = 0; i < 10 && tagged(ComplexGuards.TAG, around).isEmpty(); i++) {
            game.tick(100);
        }
        assertFalse(tagged(ComplexGuards.TAG, around).isEmpty());
        // One block above HQ floor 1. Mobs must appear within 24 blocks horizontally and 4
        // vertically, tagged with the literal "maze_escape.hq_mob".
        goTo(ComplexHQ.local(layout, 40, ComplexHQ.floorY(1) + 1, 20));
        around = player.getBoundingBox().inflate(24, 4, 24);
        for (int i = 0; i < 10 && tagged("maze_escape.hq_mob", around).isEmpty(); i++) {
            game.tick(100);
        }
        assertFalse(tagged("maze_escape.hq_mob", around).isEmpty());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void aegisCoreWakesWhenAllWingsAreOpenRagesByPhasesAndItsDeathOpensTheWayHome() {
        BlockPos core = ComplexHQ.coreCenter(layout);
        // Stands 16 blocks north of the core. After 20 ticks no awakening is printed, because not
        // every wing gate is open yet.
        goTo(core.north(16));
        int mark = mark();
        game.tick(20);
        assertFalse(since(mark).contains("awakens"), "sleeps while a wing is shut");
        for (int gate = 1; gate <= 3; gate++) {
            // Opens HQ gates 1 to 3. The command counts from 1.
            game.run("/mazeescape complex open " + gate);
        }
        game.tick(20);
        // Exactly one golem tagged as the finale must have woken within 40 blocks of the core.
        List<Mob> golems = tagged(ComplexFinale.TAG, new AABB(core).inflate(40));
        assertEquals(1, golems.size());
        IronGolem boss = (IronGolem) golems.get(0);
        // Two separate hits, 300 and then 160 damage, each followed by 20 ticks. Together they
        // must bring out the lightning and the enraged messages in the output since mark.
        boss.hurt(maze.damageSources().playerAttack(player), 300F);
        game.tick(20);
        boss.hurt(maze.damageSources().playerAttack(player), 160F);
        game.tick(20);
        String out = since(mark);
        assertTrue(out.contains("The Aegis Core awakens!") && out.contains("calls down lightning") && out.contains("enraged"), out);
        List<BlockPos> doorway = ComplexHQ.crownDoorway(layout);
        // The crown doorway stays closed while the golem lives, and opens as soon as it dies,
        // without waiting for any ticks.
        assertFalse(doorway.stream().allMatch(p -> maze.getBlockState(p).isAir()));
        boss.hurt(maze.damageSources().playerAttack(player), 1000F);
        assertTrue(since(mark).contains("The Aegis Core has fallen."));
        assertTrue(doorway.stream().allMatch(p -> maze.getBlockState(p).isAir()), "the way out opens");
        // Reward chests stand 3 blocks west and 3 blocks east of the core.
        assertTrue(maze.getBlockState(core.west(3)).is(Blocks.CHEST) && maze.getBlockState(core.east(3)).is(Blocks.CHEST));
        BlockPos lever = ComplexHQ.padCenter(layout).above();
        assertTrue(maze.getBlockState(lever).is(Blocks.LEVER));
        // Pulling the lever on the pad with an empty hand sends the player to the overworld and
        // shows the "Escaped!" title.
        use(lever, ItemStack.EMPTY);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertTrue(since(mark).contains("[title] Escaped!"));
    }
}
