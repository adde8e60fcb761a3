/*
 * Tests the Scorch supply depots and outposts against one shared game that has entered the maze.
 * ScorchSites lists the sites from the world layout before any are built. A site is built once a
 * player comes near, and ScorchSitesState records it so it is not built again. Tests open site
 * chests by right-click and read gate keys, datapads and map lore. They use datapads through the
 * server game mode and collect the messages those uses print. One test ends by leaving the maze.
 */
package net.talrizo.maze_escape.scorch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.bunker.BunkerSite;
import net.talrizo.maze_escape.maze.MazeWorld;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScorchSitesTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.run("/mazeescape enter");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static ChestBlockEntity chest(BlockPos site) {
        // A site's chest stands one block north of the listed site position.
        return (ChestBlockEntity) game.maze().getBlockEntity(site.north());
    }

    private static String lore(ItemStack stack) {
        // Takes the second lore line; the stack must carry lore with at least two lines.
        return stack.get(DataComponents.LORE).lines().get(1).getString();
    }

    /** Listed from the start, built when a player comes near, once, with their items. */
    @Test
    void sitesAreListedAndBuiltOnceNearAPlayer() {
        MazeWorld world = game.world();
        List<BlockPos> depots = ScorchSites.depots(world);
        BlockPos depot = depots.get(0);
        BlockPos outpost = ScorchSites.outposts(world).get(0);
        String listed = game.run("/mazeescape scorch depots");
        assertTrue(listed.contains("Depots: " + depots.size()), listed);
        // The listing numbers depots from 1 and names each depot's gate key.
        assertTrue(listed.contains(" 1: " + depot.getX() + " " + depot.getZ() + " (gate key 1)"), listed);
        assertTrue(game.run("/mazeescape scorch outposts").contains(" 1: " + outpost.getX() + " " + outpost.getZ()));
        // Asking for one past the count is refused with the number of sites found.
        String refused = game.run("/mazeescape scorch tp depot " + (depots.size() + 1));
        assertTrue(refused.contains("Only " + depots.size() + " found"), refused);

        assertTrue(game.run("/mazeescape scorch tp depot 1").contains("Teleported above"));
        // 41 ticks after the teleport the depot is built. The outpost, farther away, is not.
        game.tick(41);
        ScorchSitesState state = ScorchSitesState.get(game.maze());
        assertTrue(state.isDepotPlaced(0));
        assertFalse(state.isOutpostPlaced(0), "the outpost is out of range");
        ServerPlayer player = game.player();
        BlockPos chest = depot.north();
        // Right-clicks the chest's south face to open it; slot 0 holds the depot's gate key.
        player.gameMode.useItemOn(player, game.maze(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest), Direction.SOUTH, chest, false));
        assertEquals(1, ScorchIntel.keyIndex(player.containerMenu.slots.get(0).getItem()), "the depot's gate key");
        player.closeContainer();
        assertEquals(Blocks.POLISHED_BLACKSTONE, game.maze().getBlockState(depot.above(3)).getBlock());

        // With the chest removed and the depot marked as placed, another 41 ticks leave the space
        // empty.
        game.maze().setBlock(chest, Blocks.AIR.defaultBlockState(), 3);
        game.tick(41);
        assertTrue(game.maze().getBlockState(chest).isAir(), "a site is built only once");

        game.run("/mazeescape scorch tp outpost 1");
        game.tick(41);
        // The outpost chest holds a datapad in slot 0 and, in slot 1, a map whose lore names the
        // first depot's coordinates.
        assertTrue(ScorchIntel.isDatapad(chest(outpost).getItem(0)));
        assertEquals("Depot at X " + depot.getX() + ", Z " + depot.getZ(), lore(chest(outpost).getItem(1)));
    }

    /** Depots stand in the open desert, and the first three hold the three gate keys. */
    @Test
    void depotsStandInOpenDesertWithEveryKey() {
        MazeWorld world = game.world();
        List<BlockPos> depots = ScorchSites.depots(world);
        assertEquals(ScorchSites.outposts(world).size(), depots.size());
        for (BlockPos depot : depots) {
            // Each depot lies outside every city and the highlands, at least 100 from the rings by
            // ScorchZone distance, and not on a bunker site.
            assertNull(world.scorch().cities().cityAt(depot.getX(), depot.getZ()), depot.toString());
            assertFalse(world.scorch().isHighlands(depot.getX(), depot.getZ()), depot.toString());
            assertTrue(ScorchZone.distance(depot.getX(), depot.getZ(), world.rings()) >= 100, depot.toString());
            assertNull(BunkerSite.at(world, depot), depot.toString());
        }
        List<Integer> keys = List.of(0, 1, 2, 3).stream().map(ScorchSites::keyNumber).toList();
        // Key numbers cycle through three, so indices 0 to 3 give 1, 2, 3, 1.
        assertEquals(List.of(1, 2, 3, 1), keys);
    }

    /** A datapad gives the next bunker compass, then maps to the nearest depots not yet hinted. */
    @Test
    void datapadGivesBunkerCompassesThenDepotMaps() {
        ServerPlayer player = game.player();
        MazeWorld world = game.world();
        List<BlockPos> depots = ScorchSites.depots(world);
        // Standing at depot 5 (index 4) makes it the nearest depot for the map check.
        game.run("/mazeescape scorch tp depot 5");
        game.tick(1);
        int bunkers = BunkerSite.all(world).size();
        player.getInventory().selected = 8; // what the datapad gives goes to the first free slot
        String shown = "";
        // Each use consumes the datapad. The first uses give bunker compasses in order, and once
        // every bunker is covered the next use gives a depot map, so at most bunkers + 1 uses are
        // needed.
        for (int use = 0; use <= bunkers && !shown.contains("supply depot"); use++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ScorchIntel.datapad());
            shown += use(player);
            assertTrue(player.getMainHandItem().isEmpty(), shown);
        }
        assertTrue(shown.contains("The datapad shows the way to bunker " + bunkers + "."), shown);
        assertTrue(shown.endsWith("The datapad shows a supply depot on a map."), shown);
        ItemStack map = find(player, Items.FILLED_MAP);
        BlockPos nearest = depots.get(4);
        assertEquals("Depot at X " + nearest.getX() + ", Z " + nearest.getZ(), lore(map));

        // With the first map removed, a fresh datapad maps a depot other than the one already
        // hinted.
        player.getInventory().removeItem(map);
        player.setItemInHand(InteractionHand.MAIN_HAND, ScorchIntel.datapad());
        use(player);
        assertNotEquals(lore(map), lore(find(player, Items.FILLED_MAP)), "an already hinted depot is skipped");

        game.run("/mazeescape leave");
        player.setItemInHand(InteractionHand.MAIN_HAND, ScorchIntel.datapad());
        use(player);
        // Outside the maze the datapad is not consumed, so the hand still holds one.
        assertEquals(1, player.getMainHandItem().getCount(), "outside the maze a datapad does nothing");
    }

    /**
     * Captures only the server lines printed while the main-hand item is used.
     */
    private static String use(ServerPlayer player) {
        int before = game.server.output().size();
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        List<String> out = game.server.output();
        return String.join("\n", out.subList(before, out.size()));
    }

    /**
     * Scans every inventory slot and returns the first matching stack. If there is none it throws
     * an AssertionError so the test fails with the item's name.
     */
    private static ItemStack find(ServerPlayer player, Item item) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item)) {
                return player.getInventory().getItem(slot);
            }
        }
        throw new AssertionError("no " + item);
    }
}
