/*
 * Plays the maze's puzzle rooms through in one shared game with default settings. room() finds a
 * room by type and variant in the shiftable sectors of an 11 by 11 square of sector indices around
 * the origin, and inside() maps interior coordinates to world blocks. use(), take() and stepOn()
 * act as the player and return only the server output the action produced. The first test passes
 * keys along from plates to vault to court and checks the text of each wrong and right attempt.
 * The second test computes its answers from PuzzleRooms and feeds them in. Both tests share the
 * world, so whatever one solves stays solved for the other.
 */
package net.talrizo.maze_escape.maze.puzzle;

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
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.sector.SymbolCourt;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PuzzlesTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.run("/mazeescape enter");
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Scans x outer and z inner and returns the first match. When nothing matches it throws
     * AssertionError, so the test fails instead of getting null.
     */
    static MazeRoom room(RoomType type, int variant) {
        MazeWorld world = game.world();
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                if (world.isShiftable(x, z)) {
                    for (MazeRoom room : world.history(x, z).rooms()) {
                        if (room.type() == type && room.variant() == variant) {
                            return room;
                        }
                    }
                }
            }
        }
        throw new AssertionError("no " + type);
    }

    static BlockPos inside(MazeRoom room, int ix, int y, int iz) {
        // Interior coordinates start three blocks in from the room's minimum corner: interior 0,0
        // is worldMinX+3, worldMinZ+3.
        return new BlockPos(room.worldMinX() + 3 + ix, y, room.worldMinZ() + 3 + iz);
    }

    /**
     * Places the player one block south of the target with the given stack in the main hand and
     * right-clicks the top face. The output length is noted first, so only lines appended from
     * that index on are joined with newlines and returned.
     */
    static String use(BlockPos pos, ItemStack held) {
        ServerPlayer player = game.player();
        player.teleportTo(game.maze(), pos.getX() + 0.5, 41, pos.getZ() + 1.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        int before = game.server.output().size();
        player.gameMode.useItemOn(player, game.maze(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        List<String> out = game.server.output();
        return String.join("\n", out.subList(before, out.size()));
    }

    /**
     * Opening the chest with an empty hand comes first, so anything it holds has been put in place
     * by the time the slots are scanned. The first stack whose custom data contains the tag gives
     * up one item. If no slot has the tag, AssertionError fails the test.
     */
    static ItemStack take(BlockPos chest, String tag) {
        use(chest, ItemStack.EMPTY);
        Container container = (Container) game.maze().getBlockEntity(chest);
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            CustomData data = container.getItem(slot).get(DataComponents.CUSTOM_DATA);
            if (data != null && data.copyTag().contains(tag)) {
                return container.removeItem(slot, 1);
            }
        }
        throw new AssertionError("no " + tag);
    }

    /** Plates in order open the cage, its key opens the district's vault, the vault's key its court. */
    @Test
    void platesThenVaultThenCourt() {
        ServerLevel level = game.maze();
        MazeRoom plates = room(RoomType.PLATES, 1);
        // The centre is half the interior size rounded down, so an interior of 9 gives 4.
        int center = plates.interiorSize() / 2;
        BlockPos chest = inside(plates, center, 41, 1);
        assertTrue(use(chest, ItemStack.EMPTY).contains("The cage is locked"));
        int[] sequence = PuzzleRooms.sequence(plates);
        // Picks the smallest plate index that is not the first in the sequence: if the sequence
        // opens with 0 this gives 1, otherwise 0.
        int wrong = 0;
        while (wrong == sequence[0]) {
            wrong++;
        }
        assertTrue(stepOn(plates, wrong).contains("Wrong order"));
        String solved = "";
        // Only the output of the last step is kept, and that is where the solved message is
        // checked.
        for (int plate : sequence) {
            solved = stepOn(plates, plate);
        }
        assertTrue(solved.contains("Puzzle solved"));
        // The block just west of the chest, at centre-1 on the same interior row, turns to air
        // once the cage opens.
        assertTrue(level.getBlockState(inside(plates, center - 1, 41, 1)).isAir());
        ItemStack key = take(chest, Puzzles.KEY_TAG);

        MazeRoom vault = room(RoomType.VAULT, 1);
        BlockPos bars = null;
        // Both loop conditions also test bars == null, so the scan stops at the first iron bars
        // block found at y 41.
        for (int x = vault.worldMinX(); bars == null && x <= vault.worldMaxX(); x++) {
            for (int z = vault.worldMinZ(); bars == null && z <= vault.worldMaxZ(); z++) {
                if (level.getBlockState(new BlockPos(x, 41, z)).is(Blocks.IRON_BARS)) {
                    bars = new BlockPos(x, 41, z);
                }
            }
        }
        // Sector numbers in messages run one above the index: district 0's vault asks for sector
        // 1, and the court index 0 below also reports sector 1.
        assertTrue(use(bars, ItemStack.EMPTY).contains("needs the key of sector 1"));
        // The copy keeps the real key's item but replaces its custom data with a fresh tag set to
        // 2, and the vault quotes that number back.
        ItemStack wrongKey = key.copy();
        CompoundTag tag = new CompoundTag();
        tag.putInt(Puzzles.KEY_TAG, 2);
        wrongKey.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertTrue(use(bars, wrongKey).contains("belongs to sector 2"));
        assertTrue(use(bars, key).contains("The vault opens"));
        // Opening the vault uses up the key, which leaves the held stack empty.
        assertTrue(key.isEmpty());
        assertTrue(level.getBlockState(bars).isAir());
        int vaultCenter = vault.interiorSize() / 2;
        ItemStack symbolKey = take(inside(vault, vaultCenter, 41, vaultCenter), Puzzles.SYMBOL_KEY_TAG);

        MazeRoom court = TimedWalls.court(game.world(), 0);
        int[] gate = SymbolCourt.barColumns(court).get(0);
        BlockPos gatePos = new BlockPos(gate[0], 42, gate[1]);
        // Reading the block state loads the chunk holding the gate before the phase changes.
        level.getBlockState(gatePos);
        game.run("/mazeescape night");
        game.tick(1);
        game.run("/mazeescape day");
        // After a night and a day and 120 ticks, the gate must be standing again.
        game.tick(120);
        assertFalse(level.getBlockState(gatePos).isAir());
        assertTrue(use(gatePos, symbolKey).contains("court of sector 1 is open"));
        assertTrue(PuzzleState.get(level).isCourtUnlocked(0));
        // The gate turns to air over the following ticks, not at the moment the key is used.
        game.tick(120);
        assertTrue(level.getBlockState(gatePos).isAir());
    }

    /**
     * Finds the interior column whose plate index matches and stands the player on its centre for
     * two ticks. It then moves the player to z-0.5, which is the block to the north, and ticks
     * twice more so the plate is released before the next step. The returned text holds the output
     * lines from the first teleport onward.
     */
    static String stepOn(MazeRoom room, int plate) {
        for (int ix = 0; ix < room.interiorSize(); ix++) {
            for (int iz = 0; iz < room.interiorSize(); iz++) {
                BlockPos pos = inside(room, ix, 41, iz);
                if (PuzzleRooms.plateIndex(room, pos.getX(), pos.getZ()) == plate) {
                    game.player().teleportTo(game.maze(), pos.getX() + 0.5, 41, pos.getZ() + 0.5, 0, 0);
                    int before = game.server.output().size();
                    game.tick(2);
                    List<String> out = game.server.output();
                    game.player().teleportTo(game.maze(), pos.getX() + 0.5, 41, pos.getZ() - 0.5, 0, 0);
                    game.tick(2);
                    return String.join("\n", out.subList(before, out.size()));
                }
            }
        }
        throw new AssertionError("no plate " + plate);
    }

    /** The right levers light every lamp and the buttons pressed in order open their cages. */
    @Test
    void leversAndButtons() {
        ServerLevel level = game.maze();
        MazeRoom levers = room(RoomType.LEVERS, 0);
        int pulls = 0;
        // pulls ends as the smallest mask whose lamp state lights every lamp. Bit i of the mask
        // means lever i is pulled once: a mask of 5, binary 101, pulls levers 0 and 2.
        while (PuzzleRooms.lampState(levers, pulls) != PuzzleRooms.allLamps()) {
            pulls++;
        }
        List<BlockPos> leverPositions = PuzzleRooms.leverPositions(levers);
        for (int i = 0; i < leverPositions.size(); i++) {
            if ((pulls & (1 << i)) != 0) {
                use(leverPositions.get(i), ItemStack.EMPTY);
            }
        }
        game.tick(10);
        assertTrue(PuzzleState.get(level).isSolved(levers.key()));
        assertTrue(level.getBlockState(PuzzleRooms.lampPositions(levers).get(0)).is(Blocks.GLOWSTONE));

        MazeRoom buttons = room(RoomType.BUTTONS, 0);
        int center = buttons.interiorSize() / 2;
        int[] order = PuzzleRooms.buttonSequence(buttons);
        // Pressing the second button of the order first is a wrong start. Buttons sit at y 42 on
        // interior row 7, with their x given by buttonX from the centre.
        use(inside(buttons, PuzzleRooms.buttonX(order[1], center), 42, 7), ItemStack.EMPTY);
        game.tick(30);
        assertFalse(PuzzleState.get(level).isSolved(buttons.key()));
        String last = "";
        for (int button : order) {
            last = use(inside(buttons, PuzzleRooms.buttonX(button, center), 42, 7), ItemStack.EMPTY);
        }
        assertTrue(last.contains("Puzzle solved"));
        // Counts the cage columns that still have iron bars at y 41, and none may be left.
        assertEquals(0, PuzzleRooms.cageColumns(buttons).stream()
                .filter(c -> level.getBlockState(new BlockPos(c[0], 41, c[1])).is(Blocks.IRON_BARS)).count());
    }
}
