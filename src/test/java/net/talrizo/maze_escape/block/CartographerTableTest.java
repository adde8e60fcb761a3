/*
 * Runs the table's whole use in one game: the player places it from its item, opens its menu,
 * shift-clicks a paper and then a filled map from the inventory, clicks on the screen to show the
 * map, closes the screen, and breaks the table. Clicks go through the client screen at coordinates
 * computed from the centred 176x166 layout, so they reach the same slot handling as a real
 * player's clicks.
 */
package net.talrizo.maze_escape.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.client.CartographerScreen;
import net.talrizo.maze_escape.menu.CartographerMenu;
import net.talrizo.maze_escape.registry.ModItems;
import org.junit.jupiter.api.Test;

/** The cartographer table: placed from its item, its menu and map slot, the screen showing the map. */
class CartographerTableTest {

    /**
     * Right-clicks the top face of pos with whatever the main hand holds; with an item block in
     * hand, this places the block on top of pos.
     */
    private static void use(ServerPlayer player, ServerLevel level, BlockPos pos) {
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void placeTheTableKeepAMapInItAndShowIt() {
        TestGame game = TestGame.start();
        try {
            ServerPlayer player = game.player();
            ServerLevel level = player.serverLevel();
            // Two blocks east and one below the player's feet; placing on its top face puts the
            // table at pos.
            BlockPos ground = player.blockPosition().offset(2, -1, 0);
            BlockPos pos = ground.above();
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CARTOGRAPHER_TABLE.get()));
            use(player, level, ground);
            assertInstanceOf(CartographerTableBlockEntity.class, level.getBlockEntity(pos));
            assertTrue(player.getMainHandItem().isEmpty());

            ItemStack map = MapItem.create(level, pos.getX(), pos.getZ(), (byte) 0, true, false);
            // Inventory indexes 9 and 10 start the first main row, which the menu draws at y 84,
            // with index 9 at x 8 and index 10 at x 26.
            player.getInventory().setItem(9, map);
            player.getInventory().setItem(10, new ItemStack(Items.PAPER));
            use(player, level, pos);
            CartographerScreen screen = assertInstanceOf(CartographerScreen.class, Minecraft.getInstance().screen);
            assertInstanceOf(CartographerMenu.class, player.containerMenu);
            int left = (screen.width - 176) / 2;
            int top = (screen.height - 166) / 2;
            Screen.shiftDown = true;
            // x is left + 34, the middle of column 1 (26..41), and y is the middle of the first
            // row, so this shift-clicks the paper; the map slot accepts only a filled map, so the
            // table stays empty.
            screen.mouseClicked(left + 8 + 18 + 8, top + 84 + 8, 0);
            assertTrue(((CartographerTableBlockEntity) level.getBlockEntity(pos)).isEmpty(), "only a filled map fits");
            screen.mouseClicked(left + 8 + 8, top + 84 + 8, 0);
            // shiftDown is static, so it is reset here, before any later input.
            Screen.shiftDown = false;
            assertTrue(((CartographerTableBlockEntity) level.getBlockEntity(pos)).getItem(0).is(Items.FILLED_MAP));

            // The map slot spans x 80..95 and y 35..50; this click lands right of it, at the
            // slot's middle height, and the following client tick must have drawn the stored map,
            // which lastMap confirms by its id.
            screen.mouseClicked(left + 104, top + 43, 0);
            Minecraft.getInstance().runTick(true);
            assertEquals(map.get(DataComponents.MAP_ID), Minecraft.getInstance().gameRenderer.getMapRenderer().lastMap);
            // Escape, GLFW key code 256, is sent twice before the table is broken.
            screen.keyPressed(256, 0, 0);
            screen.keyPressed(256, 0, 0);

            // Breaking the table must leave a filled map item entity within two blocks of it.
            assertTrue(player.gameMode.destroyBlock(pos));
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                    .anyMatch(item -> item.getItem().is(Items.FILLED_MAP)), "a broken table drops its map");
        } finally {
            game.stop();
        }
    }
}
