/*
 * Drives client screens and item tooltips on a shared TestGame and reads back what the last
 * rendered frame drew. Helpers use a block through the server player's game mode, click the open
 * screen at GUI coordinates, and turn frame text or tooltip lines into one newline-joined string.
 * The tests cover a tooltip on a hovered hotbar slot in the cartographer menu and the maze tooltip
 * sections with and without Shift. They also cover rune picking and undo on the exit screen, and
 * the page switch on the waypoint screen. Each test closes its screen so the next one starts with
 * none open.
 */
package net.talrizo.maze_escape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.puzzle.Puzzles;
import net.talrizo.maze_escape.network.WaypointMenuPayload;
import net.talrizo.maze_escape.registry.ModItems;

/** Screens and tooltips. The GUI is 480 x 270: a 176 x 166 menu panel sits at (152, 52), the waypoint ring's centre at (240, 135). */
class MazeScreensTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static void use(BlockPos pos, ItemStack held) {
        ServerPlayer player = game.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // A use on the top face at the block's centre, like a right click; it places the table
        // when an item is held and opens it with an empty hand.
        player.gameMode.useItemOn(player, player.serverLevel(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // One tick so the server's response, such as an opened screen, is on the client before the
        // caller checks it.
        game.tick(1);
    }

    private static void click(int x, int y, int button) {
        MC.screen.mouseClicked(x, y, button);
    }

    private static String frameText() {
        // Ticks first so lastFrame was drawn with the current screen and mouse position.
        game.tick(1);
        return String.join("\n", MC.gameRenderer.lastFrame.texts);
    }

    private static ItemStack item(String name) {
        // withDefaultNamespace resolves plain vanilla ids such as "apple".
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name)));
    }

    private static String tooltip(ItemStack stack) {
        // Joined with newlines so an assertion can match a whole multi-line section as one string.
        return Screen.getTooltipFromItem(MC, stack).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void tooltipShowsOnAHoveredSlotOfAMenuScreen() {
        game.run("/mazeescape leave");
        BlockPos table = game.player().blockPosition().offset(1, 0, 0);
        // The table is placed by using its item on the block below the spot it should occupy.
        use(table.below(), new ItemStack(ModItems.CARTOGRAPHER_TABLE.get()));
        game.player().getInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE));
        use(table, ItemStack.EMPTY);
        assertInstanceOf(CartographerScreen.class, MC.screen);
        // Relative to the panel at (152, 52), this point is at (34, 150).
        MC.gameRenderer.mouseX = 186; // hotbar slot 1
        MC.gameRenderer.mouseY = 202;
        assertTrue(frameText().contains("◆ Sculk · Cures the sculk infection\n   Hold Shift for details"));
        // Moves the mouse back to the corner so frames in later tests hover nothing.
        MC.gameRenderer.mouseX = MC.gameRenderer.mouseY = 0;
        MC.screen.onClose();
    }

    @Test
    void tooltipsShowKeysAloneCoolingTiersProtectionAndShiftDetails() {
        CompoundTag tag = new CompoundTag();
        tag.putInt(Puzzles.SYMBOL_KEY_TAG, 3);
        ItemStack key = item("apple");
        key.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        String keyTip = tooltip(key);
        assertTrue(keyTip.endsWith("\n◆ Maze · Symbol key of sector 3\n   Hold Shift for details"));
        // The first and last ◆ are the same character, so the key tooltip has exactly one section.
        assertEquals(keyTip.indexOf('◆'), keyTip.lastIndexOf('◆'));
        assertTrue(tooltip(item("apple")).contains("◆ Scorch · Cools a little"));
        assertFalse(tooltip(item("stone")).contains("◆"));
        // shiftDown is static, so the finally block resets it even when an assert fails, keeping
        // later tooltips short.
        Screen.shiftDown = true;
        try {
            assertTrue(tooltip(item("milk_bucket")).endsWith("\n◆ Scorch · Cools strongly\n   Removes 4 min of heat"
                    + "\n   Enough to stop a heatstroke\n◆ Sculk · Does not cure the sculk infection\n   Only a golden apple cures it."));
            assertTrue(tooltip(item("potion")).endsWith("\n◆ Scorch · Cools\n   Removes 2½ min of heat"));
            assertTrue(tooltip(item("netherite_boots")).endsWith("◆ Scorch · Heat immune\n   Blocks all heat"
                    + "\n   Works when worn; the best piece counts"));
            // contains with a trailing newline, because more lines follow the 25 % line for
            // leather.
            assertTrue(tooltip(item("leather_boots")).contains("◆ Scorch · Heat resistant\n   Blocks 25 % of the heat\n"));
        } finally {
            Screen.shiftDown = false;
        }
    }

    /** How many runes the exit screen shows as picked (it numbers them 1..8 in click order). */
    private static long pickedRunes() {
        game.tick(1);
        // Picked runes are labelled with single digits 1 to 8, so counting such frame texts gives
        // the number picked.
        return MC.gameRenderer.lastFrame.texts.stream().filter(text -> text.matches("[1-8]")).count();
    }

    @Test
    void exitScreenUndoesOnlyTheLastRuneAndSendsOnlyEight() {
        game.run("/mazeescape exit");
        // The exit command moved the player beside the terminal; using it with an empty hand opens
        // ExitScreen.
        use(ExitSite.of(game.world()).terminalPos(), ItemStack.EMPTY);
        assertInstanceOf(ExitScreen.class, MC.screen);
        click(169, 108, 0); // rune 1
        click(189, 108, 0); // rune 2
        click(169, 108, 0); // rune 1 again: not the last one, ignored
        assertEquals(2, pickedRunes());
        click(189, 108, 0); // rune 2 again: undone
        assertEquals(1, pickedRunes());
        // Only one rune is picked here, and the pick still holds one afterwards.
        click(240, 76, 0); // Open: a code sent would come back wrong and clear the pick
        assertEquals(1, pickedRunes());
        MC.screen.onClose();
    }

    @Test
    void waypointScreenTurnsToTheScorchPageOnlyWithAScorchPointAndIgnoresTheCurrentPoint() {
        List<Integer> runes = List.of(1, 2, 3, 4, 5, 6, 7, 8);
        // Both bits set; the second payload below sends only 1 << 8 with the same other arguments.
        PacketDistributor.sendToPlayer(game.player(), new WaypointMenuPayload(1 << 8 | 1 << 10, 10, runes));
        Screen screen = MC.screen;
        assertTrue(frameText().contains("Bunker 1"));
        click(320, 89, 0); // bunker 1, where the player is
        // The same instance, so clicking the current point neither closes nor replaces the screen.
        assertSame(screen, MC.screen);
        // Button 1 at the ring's centre turns the page.
        click(240, 135, 1);
        assertTrue(frameText().contains("Sector 1"));
        PacketDistributor.sendToPlayer(game.player(), new WaypointMenuPayload(1 << 8, 10, runes));
        assertTrue(frameText().contains("Sector 1"));
        click(240, 135, 1);
        // With only 1 << 8 set, the same click does not bring back the page showing Bunker 1.
        assertFalse(frameText().contains("Bunker 1"));
        MC.screen.onClose();
    }
}
